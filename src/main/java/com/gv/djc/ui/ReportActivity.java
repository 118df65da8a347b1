package com.gv.djc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.ChoiceItem;
import com.gv.djc.model.Item2;
import com.gv.djc.request.ConnectRequest;
import com.gv.djc.request.MessageListRequest4;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

import java.util.List;

/**
 * Feedback form. It tracks the chosen contact type through the three radio buttons and shows a red
 * point driven by a message-list request.
 */
public class ReportActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{
	private View backView;
	private EditText adviceContent;
	private EditText contactContent;
	private Button submitButton;
	private RadioButton qqRadio;
	private ImageView redPoint;
	private AppContext appContext;
	static String CONTACT_TYPE_QQ = "qq";
	static String CONTACT_TYPE_PHONE = "tel";
	static String CONTACT_TYPE_EMAIL = "email";
	/**
	 * Starts as QQ. A successful submit puts it back to QQ by checking qqRadio, which goes through
	 * onCheckedChanged.
	 */
	private String contactType = CONTACT_TYPE_QQ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setPageName("ReportActivity");

		setContentView(R.layout.report);

		backView = findViewById(R.id.report_back);
		redPoint = (ImageView) findViewById(R.id.red_point);
		adviceContent = (EditText) findViewById(R.id.write_advice_content);
		submitButton = (Button) findViewById(R.id.report_btn);
		contactContent = (EditText) findViewById(R.id.write_lianxifangshi);
		qqRadio = (RadioButton) this.findViewById(R.id.report_btn_qq);
		qqRadio.setOnCheckedChangeListener(this);
		RadioButton phoneRadio = (RadioButton) this.findViewById(R.id.report_btn_phone);
		phoneRadio.setOnCheckedChangeListener(this);
		RadioButton emailRadio = (RadioButton) this.findViewById(R.id.report_btn_email);
		emailRadio.setOnCheckedChangeListener(this);
		Button advicelistbut=(Button)this.findViewById(R.id.list_btn);
		advicelistbut.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				AppUtils.openActivity(ReportActivity.this, adviceListActivity.class);
			}
		});
		setupListeners();
		appContext = AppUtils.getAppContext(this);
		// This runs again in onResume, so the red point is also refreshed when returning from
		// other screens.
		loadRedPoint(appContext.getUserId(),0,0,0,true);
	}

	public void refresh()
	{
	}

	public void setupListeners()
	{
		backView.setOnClickListener(AppUtils.getBackListener(this));
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View view)
			{
				// A logged-out user only gets a toast, and nothing is sent.
				if ( appContext.isLoggedIn() )
				{
					String contentstr = adviceContent.getText().toString();
					// Blank content is rejected before the contact field is looked at.
					if ( StringUtils.isBlank(contentstr) )
					{
						AppUtils.showToast(appContext, getString(R.string.CONTENT_IS_NULL));
					}
					else
					{
						String contact = contactContent.getText().toString();
						// A phone contact must pass isDigits, or the submit stops here with a
						// toast.
						if ( contactType.equals(CONTACT_TYPE_PHONE) )
						{
							if ( !StringUtils.isDigits(contact) )
							{
								AppUtils.showToast(
									view.getContext(),
									getString(R.string.msg_login_mobile_error));
								return;
							}
						}
						else if ( contactType.equals(CONTACT_TYPE_EMAIL) )
						{
							// An email contact is rejected only by length. For example, 101
							// characters fail and 100 pass.
							if ( contact.length() > 100 )
							{
								AppUtils.showToast(
									view.getContext(),
									getString(R.string.msg_login_email_error));
								return;
							}
						}
						else
						{
							if ( StringUtils.isDigits(contact) )
							{
								AppUtils.showToast(view.getContext(), getString(R.string.msg_login_qq_error));
								return;
							}
						}
						int uid = appContext.getUserId();
						ConnectRequest request =
								new ConnectRequest(appContext,uid,contentstr,contactType,contact,
									new ConnectRequest.ConnectListener()
								{
									@Override
									public void onSuccess(ChoiceItem result)
									{
										adviceContent.setText("");
										contactContent.setText("");
										// Checking this fires onCheckedChanged, which resets
										// contactType to QQ for the next submit.
										qqRadio.setChecked(true);
										AppUtils.hideSoftInput(ReportActivity.this);
										AppUtils.showToastById(appContext, R.string.advice_report_success);
									}

									@Override
									public void onFailure()
									{
										AppUtils.showToastById(appContext, R.string.advice_report_failed);
									}
								});
						request.execute();
					}
				}
				else
				{
					AppUtils.showToastById(appContext, R.string.nologintxt);
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only the newly checked button sets the type, so the callback for the button being
		// unchecked changes nothing.
		if ( isChecked == true )
		{
			switch ( buttonView.getId() )
			{
				case R.id.report_btn_qq:
					contactType = CONTACT_TYPE_QQ;
					break;
				case R.id.report_btn_phone:
					contactType = CONTACT_TYPE_PHONE;
					break;
				case R.id.report_btn_email:
					contactType = CONTACT_TYPE_EMAIL;
					break;
			}
		}
	}
	/**
	 * 加载未读红点
	 */
	protected void loadRedPoint(final int typeid, final int pg, final int pagesize,
		final int type, final boolean usecache)
	{
		// When logged out, no request is made and the red point keeps its current visibility.
		if(appContext.isLoggedIn())
		{
			final AppContext container=AppUtils.getAppContext(this);
			MessageListRequest4 request=new MessageListRequest4(container,typeid,pg,pagesize,type,usecache,
				new MessageListRequest4.MessageListListener()
			{
				@Override
				public void onLoaded(int typeid,int pg,int pagesize,int type,List<Item2> items,boolean usecache)
				{
					// Visibility follows the type reported back by the listener. The item list
					// itself is not inspected.
					if(type==1)
					{
						redPoint.setVisibility(View.VISIBLE);
					}else{redPoint.setVisibility(View.GONE);}
				}
				
				@Override
				public void onEmpty(){}
				
				@Override
				public void onLoadingChanged(boolean isLoading){};
			});
			request.execute();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		loadRedPoint(appContext.getUserId(),0,0,0,true);
	}
}
