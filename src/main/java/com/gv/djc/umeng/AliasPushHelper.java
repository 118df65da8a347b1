/*
 * Adds or removes a push alias for a user off the main thread. AliasParams packs the context, the
 * user id as decimal text, the alias type and whether to add or remove. AliasSyncTask sends only
 * the first of its parameters to PushAgent, then logs success or failure in onPostExecute.
 */
package com.gv.djc.umeng;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.umeng.message.PushAgent;

public class AliasPushHelper {
	protected static String logTag = "UmengPushNet";
	
	public static class AliasParams {
		public Context context;
		public String aliasId;
		public String aliasType;
		public boolean add;
		public AliasParams(Context c, int id, String t, boolean o) {
			context = c;
			aliasId = Integer.toString(id);
			aliasType = t;
			add = o;
		}
	}
	public static class AliasSyncTask extends AsyncTask<AliasParams, String, Boolean> {
		@Override
		protected Boolean doInBackground(AliasParams... params) {
			return syncAlias(params);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			logResult(result);
		}	    
		protected Boolean syncAlias(AliasParams... params) {
			try {
				// Any exception is reported as false, so a failure is logged rather than thrown.
				// This includes an empty params array or an error from the push agent.
				AliasParams param = params[0];
				return param.add
					? PushAgent.getInstance(param.context).addAlias(param.aliasId, param.aliasType)
					: PushAgent.getInstance(param.context).removeAlias(param.aliasId, param.aliasType)
					;
			} catch (Exception me) {
				me.printStackTrace();
				return false;
			}
		}
		protected void logResult(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Log.d(logTag, "同步用户id成功");
			}else {
				Log.d(logTag, "同步用户id失败");
			}
		}
	}
}
