/*
 * Supplies the display strings for the SDK's payment, login, account, guest and sharing screens in
 * six languages, keeping one java.util.Properties table per language. The constructor builds every
 * table eagerly, and findMessage looks a key up in the table chosen by the language code that
 * SDKConfig.getLang() returns at the moment of the call. Codes are one-based, and any code below 1
 * falls back to the first table. A key with no entry comes back as the key text itself.
 * getInstance lazily creates one shared instance. The static site name in gameviewInfo is baked
 * into each welcome message when an instance is built, so setGameviewInfo must run before the
 * first getInstance call, or before any direct construction, for a new name to show.
 */
package com.gv.sdk;

import java.util.Properties;

/**
 * Holds the message tables and never changes them after construction. A returned string therefore
 * depends only on the key, the language code at lookup time and the site name captured when this
 * instance was built.
 */
public class LangConfig {
	/**
	 * Shared instance, null until getInstance is first called. An object built directly with new
	 * is never stored here, so it lives apart from the one getInstance returns.
	 */
	private static LangConfig instance;
	/**
	 * Table per language, indexed by language code minus one. This five-slot initializer runs
	 * before the constructor body, which then replaces it with a six-element array. After
	 * construction, index 0 is simplified Chinese and index 5 is Korean, and only that six-element
	 * array is ever read.
	 */
	private Properties[] array = new Properties[5];
	
	/**
	 * Site name spliced into each table's gameview.login.success text during construction. The
	 * concatenation yields a fixed string, so assigning a new value later leaves the messages of
	 * an already built instance unchanged.
	 */
	private static String gameviewInfo = "gameview";
	
	/**
	 * Only updates the static field, so it must run before the instance is built to reach any
	 * message. Passing null makes the constructor's string concatenation insert the literal text
	 * null: the English welcome would read Welcome back to null, %s !.
	 */
	public static void setGameviewInfo(String gameviewInfo)
	{
		LangConfig.gameviewInfo = gameviewInfo;
	}
	
	/**
	 * Returns the current static value. This can differ from the name already embedded in an
	 * existing instance's welcome messages if the setter ran after that instance was built.
	 */
	public static String getGameviewInfo(){
		return gameviewInfo;
	}
	
	/**
	 * Builds all six tables anew on each call, reading gameviewInfo once per welcome entry at this
	 * moment. Because the constructor is public, code can create extra instances that share no
	 * tables with the one from getInstance, and each may embed a different name.
	 */
	public LangConfig() {
		
		// Each local fills one slot of array. The order of the array literal below decides which
		// language code reaches which table; the order of these declarations and of the
		// setProperty blocks does not.
		Properties zhCN = new Properties();
		Properties zhHK = new Properties();
		Properties en = new Properties();
		Properties th = new Properties();
		Properties vi = new Properties();
		Properties ko = new Properties();

		// 简体中文 繁体中文 英文 泰文 越南文 韩文
		this.array = new Properties[] { zhCN, zhHK, en, th, vi, ko };

		// setProperty stores the pair in a hash table, so listing order within a block never
		// affects lookup. Setting the same key twice in one table keeps only the last value.
		zhCN.setProperty("banner_display", "今天不再显示");
		zhCN.setProperty("panda", "请选择登录方式");
		zhCN.setProperty("selectpay", "请选择支付方式");
		zhCN.setProperty("googlepay", "google 支付");
		zhCN.setProperty("otherpay", "其他支付方式");
		zhCN.setProperty("loginSetting", "设置");
		zhCN.setProperty("Switching", "切换账户");
		zhCN.setProperty("dialog_message", "再次重启需重新登入游戏");
		zhCN.setProperty("gameview.fb.binds","将进行绑定");
		// Values may be blank: this entry is a single space here and an empty string in the zhHK,
		// en, th and vi tables. Because the key exists, getProperty returns the stored blank and
		// does not fall back to the key text.
		zhCN.setProperty("gameview.pay.title", " ");
		zhCN.setProperty("gameview.pay.market", "market");
		zhCN.setProperty("gameview.charge.title", "充值页面");
		zhCN.setProperty("gameview.pay.loading", "充值页面...");
		zhCN.setProperty("gameview.pay.user.cannel", "用户取消交易");
		zhCN.setProperty("gameview.pay.channel", "付费");
		zhCN.setProperty("gameview.pay.userid", "用户帐号：");
		zhCN.setProperty("gameview.pay.mcredits", "M Credits：");
		zhCN.setProperty("gameview.pay.gamename", "游戏名称：");
		zhCN.setProperty("gameview.pay.productname", "支付名称：");
		zhCN.setProperty("gameview.pay.not.support", "不支持此付费");
		zhCN.setProperty("gameview.pay.not.server.error", "付费服务器数据加载异常");
		zhCN.setProperty("gameview.not.found.data", "找不到付费附加数据");
		zhCN.setProperty("gameview.data.err", "服务器数据解析错误");
		zhCN.setProperty("gameview.data.load.error", "加载失败");
		zhCN.setProperty("gameview.kefu", "客服电话：");
		zhCN.setProperty("gameview.google.not.support",
				"手机不支持Google Billing支付 请选择其他支付方式");
		zhCN.setProperty("gameview.rep.tx.server.error", "无法请求付费服务器,完成的订单失败");
		zhCN.setProperty("gameview.add.currency", "用户成功付费 增加虚拟币:");
		// Carries two %s placeholders, the first before the M Credits text and the second after
		// the line break. Each of the other five tables keeps two placeholders in this same order.
		// Formatting it with String.format therefore takes two arguments in that order.
		zhCN.setProperty("gameview.mcredits.msg", "%s点 M Credits兑换：\n%s");
		zhCN.setProperty("gameview.cannel", "取消");
		zhCN.setProperty("gameview.conversion", "兑换");
		zhCN.setProperty("gameview.molpay.err", "订单错误Molpay:");
		zhCN.setProperty("gameview.tx.finish", "订单完成");
		zhCN.setProperty("gameview.mycard.start", "Mycard支付");
		zhCN.setProperty("gameview.pay.return", "支付已启动，完成请确认");
		zhCN.setProperty("gameview.channel.error", "第三方支付异常");
		zhCN.setProperty("gameview.pay.exist", "返回游戏");
		zhCN.setProperty("gameview.molstore.choose", "付费");
		zhCN.setProperty("gameview.mycard.other.pay", "使用Mycard其他方式充值");
		zhCN.setProperty("gameview.kefu.email", "客服电邮：");
		// The name is concatenated once, when the table is built, and the %s stays as a
		// placeholder for the user. With the default name the stored text is 欢迎 %s 回到gameview!,
		// with no space before the name. Any % character in gameviewInfo becomes part of this
		// pattern.
		zhCN.setProperty("gameview.login.success", "欢迎 %s 回到" + gameviewInfo + "!");
		zhCN.setProperty("gameview.retry", "重试");
		zhCN.setProperty("gameview.back.keyon", "请点击‘返回游戏’ 按钮离开");
		zhCN.setProperty("gameview.molpay.input.title", "请输入你的联系方式");
		zhCN.setProperty("gameview.molpay.Mobile.null", "Mobile 不能为空");
		zhCN.setProperty("gameview.molpay.Email.null", "Email 不能为空");
		zhCN.setProperty("gameview.molpay.Email.format", "Email 格式不正确");
		zhCN.setProperty("gameview.text.not.empty", "code 不能为空");
		zhCN.setProperty("gameview.username.not.empty", "用户名 不能为空");
		zhCN.setProperty("gameview.password.not.empty", "密码 不能为空");
		zhCN.setProperty("gameview.opwd.not.empty", "原密码 不能为空");
		zhCN.setProperty("gameview.login", "登录");
		zhCN.setProperty("gameview.reg", "注册");
		zhCN.setProperty("gameview.pwd.not.same", "两次输入的密码不相同");
		zhCN.setProperty("gameview.exit", "退出");
		zhCN.setProperty("gameview.hit.userName", "用户名");
		zhCN.setProperty("gameview.hit.pwd", "密码");
		zhCN.setProperty("gameview.hit.opwd", "原密码");
		zhCN.setProperty("gameview.hit.pwd2", "相同密码");
		zhCN.setProperty("gameview.mycard.tw", "台湾");
		zhCN.setProperty("gameview.mycard.other", "海外（新马/香港）");
		zhCN.setProperty("gameview.hit.email", "Email(可选)");
		zhCN.setProperty("gameview.hit.resetpwd", "修改密码");
		zhCN.setProperty("gameview.hit.sbm", "提交");
		zhCN.setProperty("gameview.hit.forgetpwd", "忘记密码");
		zhCN.setProperty("gameview.hit.back", "返回");
		// One %s placeholder for the mailbox address. It is wrapped in brackets in this table and
		// in the zhHK, vi and ko tables, but stands without brackets in the English and Thai ones.
		zhCN.setProperty("forget.mail", "重置密码邮件已经发出，请到邮箱[%s]查收!");
		zhCN.setProperty("facebook.bind", "绑定facebook");
		zhCN.setProperty("facebook.bind.success", "绑定成功");
		// These texts state input rules, such as letters and digits only or at least six
		// characters. This class enforces none of them and only returns the wording for the active
		// language.
		zhCN.setProperty("username.match", "用户名必须为英文字母或者数字的组合");
		zhCN.setProperty("password.match", "密码必须为英文字母或者数字的组合");
		zhCN.setProperty("click.copy", "(点击复制)");
		zhCN.setProperty("click.done", "成功复制");
		zhCN.setProperty("username.lang.is.6", "用户名必须为6位或者以上字符");
		zhCN.setProperty("pwd.lang.is.6", "密码必须为6位或者以上字符");
		zhCN.setProperty("guest.login", "游客登录");
		zhCN.setProperty("guest.bind.account", "绑定游客帐号");
		zhCN.setProperty("gameview.hit.nicknames", "你的昵称");
		zhCN.setProperty(
				"gameview.hit.guestuser",
				"此帐号为游客帐号，客户端删除后存在丢失的可能性，为了你的帐号安全请尽快绑定帐号");
		zhCN.setProperty("guest.bind.go", "绑定");
		zhCN.setProperty("guest.game.go", "进入游戏");
		zhCN.setProperty("gameview.phb", "排行榜");
		zhCN.setProperty("gameview.inv.text", "邀请好友");
		zhCN.setProperty("will.login", "开始登录");

		// Traditional Chinese table at index 1, reached when SDKConfig.getLang() returns 2.
		// Entries appear in a slightly different order from the zhCN block, which has no effect
		// because lookup is by key.
		zhHK.setProperty("selectpay", "請選擇支付方式");
		zhHK.setProperty("panda", "請選擇登錄方式");
		zhHK.setProperty("banner_display", "今天不再显示");
		zhHK.setProperty("googlepay", "Google Pay");
		zhHK.setProperty("otherpay", "Other Pay");
		zhHK.setProperty("loginSetting", "設置");
		zhHK.setProperty("Switching", "切換賬戶");
		zhHK.setProperty("gameview.fb.binds","將進行綁定");
		zhHK.setProperty("dialog_message", "再次重启需重新登入游戏");
		zhHK.setProperty("gameview.pay.title", "");
		zhHK.setProperty("gameview.pay.market", "market");
		zhHK.setProperty("gameview.charge.title", "儲蓄頁面");
		zhHK.setProperty("gameview.pay.loading", "儲蓄頁面...");
		zhHK.setProperty("gameview.pay.user.cannel", "用戶取消交易");
		zhHK.setProperty("gameview.pay.channel", "付費");
		zhHK.setProperty("gameview.pay.userid", "用戶帳號：");
		zhHK.setProperty("gameview.pay.mcredits", "M Credits：");
		zhHK.setProperty("gameview.pay.gamename", "遊戲名稱：");
		zhHK.setProperty("gameview.pay.productname", "支付名稱：");
		zhHK.setProperty("gameview.pay.not.support", "不支持此付費");
		zhHK.setProperty("gameview.pay.not.server.error", "付費服務器數據加載異常");
		zhHK.setProperty("gameview.not.found.data", "找不到付費附加數據");
		zhHK.setProperty("gameview.data.err", "服務器數據解析錯誤");
		zhHK.setProperty("gameview.data.load.error", "加載失敗");
		zhHK.setProperty("gameview.kefu", "客服電話：");
		zhHK.setProperty("gameview.google.not.support",
				"手機不支持Google Billing支付請選擇其他支付方式");
		zhHK.setProperty("gameview.rep.tx.server.error", "無法請求付費服務器,完成的訂單失敗");
		zhHK.setProperty("gameview.add.currency", "用戶成功付費增加虛擬幣:");
		zhHK.setProperty("gameview.mcredits.msg", "%s點M Credits兌換：\n%s");
		zhHK.setProperty("gameview.cannel", "取消");
		zhHK.setProperty("gameview.conversion", "兌換");
		zhHK.setProperty("gameview.molpay.err", "訂單錯誤Molpay:");
		zhHK.setProperty("gameview.tx.finish", "訂單完成");
		zhHK.setProperty("gameview.mycard.start", "Mycard支付");
		zhHK.setProperty("gameview.pay.return", "支付已啟動，完成請確認");
		zhHK.setProperty("gameview.channel.error", "第三方支付異常");
		zhHK.setProperty("gameview.pay.exist", "返回游戲");
		zhHK.setProperty("gameview.molstore.choose", "付費");
		zhHK.setProperty("gameview.mycard.other.pay", "使用Mycard其他方式充值");
		zhHK.setProperty("gameview.kefu.email", "客服電郵：");
		// Unlike the zhCN entry, this one has a space before the name. With the default name the
		// stored text is 歡迎 %s 回到 gameview!.
		zhHK.setProperty("gameview.login.success", "歡迎 %s 回到 " + gameviewInfo + "!");
		zhHK.setProperty("gameview.retry", "重試");
		zhHK.setProperty("gameview.back.keyon", "請點擊“返回遊戲”按鈕離開");
		zhHK.setProperty("gameview.molpay.input.title", "請輸入你的聯繫方式");
		zhHK.setProperty("gameview.molpay.Mobile.null", "Mobile 不能為空");
		zhHK.setProperty("gameview.molpay.Email.null", "Email 不能為空");
		zhHK.setProperty("gameview.molpay.Email.format", "Email 格式不正確");
		zhHK.setProperty("gameview.text.not.empty", "code 不能為空");
		zhHK.setProperty("gameview.username.not.empty", "用戶名不能為空");
		zhHK.setProperty("gameview.password.not.empty", "密碼不能為空");
		zhHK.setProperty("gameview.opwd.not.empty", "原密碼不能為空");
		zhHK.setProperty("gameview.login", "登錄");
		zhHK.setProperty("gameview.reg", "註冊");
		zhHK.setProperty("gameview.pwd.not.same", "兩次輸入的密碼不相同");
		zhHK.setProperty("gameview.exit", "退出");
		zhHK.setProperty("gameview.hit.userName", "用戶名");
		zhHK.setProperty("gameview.hit.opwd", "原密碼");
		zhHK.setProperty("gameview.hit.pwd", "密碼");
		zhHK.setProperty("gameview.hit.pwd2", "相同密碼");
		zhHK.setProperty("gameview.mycard.tw", "台灣");
		zhHK.setProperty("gameview.mycard.other", "海外（新馬/香港）");
		zhHK.setProperty("gameview.hit.email", "Email(optional)");
		zhHK.setProperty("gameview.hit.resetpwd", "修改密碼");
		zhHK.setProperty("gameview.hit.sbm", "提交");
		zhHK.setProperty("gameview.hit.forgetpwd", "忘記密碼");
		zhHK.setProperty("gameview.hit.back", "返回");
		zhHK.setProperty("forget.mail", "重置密碼郵件已經發出，請到郵箱[%s]查收!");
		zhHK.setProperty("facebook.bind", "綁定facebook");
		zhHK.setProperty("facebook.bind.success", "綁定成功");
		zhHK.setProperty("username.match", "用戶名必須為英文字母或者數字的組合");
		zhHK.setProperty("password.match", "密碼必須為英文字母或者數字的組合");
		zhHK.setProperty("click.copy", "(點擊複製)");
		zhHK.setProperty("click.done", "成功複製");
		zhHK.setProperty("username.lang.is.6", "用户名必须為6位或以上字符");
		zhHK.setProperty("pwd.lang.is.6", "密碼必須為6位或以上字符");
		zhHK.setProperty("guest.login", "遊客登錄");
		zhHK.setProperty("guest.bind.account", "綁定遊客帳號");
		zhHK.setProperty("gameview.hit.nicknames", "你的暱稱");
		zhHK.setProperty(
				"gameview.hit.guestuser",
				"此帳號為遊客帳號，客戶端刪除後存在丟失的可能性，為了你的帳號安全請盡快綁定帳號");
		zhHK.setProperty("guest.bind.go", "綁定");
		zhHK.setProperty("guest.game.go", "進入遊戲");
		zhHK.setProperty("gameview.phb", "排行榜");
		zhHK.setProperty("gameview.inv.text", "邀請好友");
		zhHK.setProperty("will.login", "開始登陸");
				
		// 以下为英文
		en.setProperty("banner_display", "Do not show again today");
		// English table at index 2, reached with language code 3. Several values keep leading or
		// trailing spaces, for example " Cancel" for gameview.cannel. getProperty returns them
		// with the spaces intact.
		en.setProperty("googlepay", "Google Pay");
		en.setProperty("otherpay", "Other Pay");
		en.setProperty("selectpay", "Select Payment Methods");
		en.setProperty("panda", "Select to login");
		en.setProperty("loginSetting", "Setting");
		en.setProperty("Switching", "Switching accounts");
		en.setProperty("gameview.fb.binds","Will be binding");
		en.setProperty("dialog_message", "Re-login is required to re-activate this function");
		en.setProperty("gameview.pay.title", "");
		en.setProperty("gameview.pay.market", "market");
		en.setProperty("gameview.charge.title", "Payment");
		en.setProperty("gameview.pay.loading", "Payment... ");
		en.setProperty("gameview.pay.user.cannel", " user cancel the transaction ");
		en.setProperty("gameview.pay.channel", "Payment");
		en.setProperty("gameview.pay.userid", " User ID: ");
		en.setProperty("gameview.pay.mcredits", "M Credits:");
		en.setProperty("gameview.pay.gamename", " Game Name: ");
		en.setProperty("gameview.pay.productname", " payment name:");
		en.setProperty("gameview.pay.not.support", " does not support this pay ");
		en.setProperty("gameview.pay.not.server.error", " pay- server data load exception");
		en.setProperty("gameview.not.found.data", " can not be found to pay the additional data ");
		en.setProperty("gameview.data.err", "server data parsing error");
		en.setProperty("gameview.data.load.error", " failed to load ");
		en.setProperty("gameview.kefu", " Customer Service Phone: ");
		en.setProperty("gameview.google.not.support","" +
				" phone does not support Google Billing payment please choose another payment method ");
		en.setProperty("gameview.rep.tx.server.error", " can not request payment server ,"
				+ " complete the order failed");
		en.setProperty("gameview.add.currency", " user successfully pay increase virtual currency : ");
		en.setProperty("gameview.mcredits.msg", "%s point M Credits Conversion : \n%s");
		en.setProperty("gameview.cannel", " Cancel");
		en.setProperty("gameview.conversion", " Exchange ");
		en.setProperty("gameview.molpay.err", " order errors Molpay:");
		en.setProperty("gameview.tx.finish", " order fulfillment ");
		en.setProperty("gameview.mycard.start", "Mycard payment");
		en.setProperty("gameview.pay.return", " payment has started , completion please confirm ");
		en.setProperty("gameview.channel.error", " third party payment exception");
		en.setProperty("gameview.pay.exist", " return game");
		en.setProperty("gameview.molstore.choose", "Payment");
		en.setProperty("gameview.mycard.other.pay", " recharge using Mycard otherwise ");
		en.setProperty("gameview.kefu.email", " customer service e-mail : ");
		// English word order places the name before the user placeholder. With the default name
		// the stored text is Welcome back to gameview, %s !.
		en.setProperty("gameview.login.success", "Welcome back to " + gameviewInfo + ", %s !");
		en.setProperty("gameview.retry", "Retry");
		en.setProperty("gameview.back.keyon", "press button back to game!");
		en.setProperty("gameview.molpay.input.title", "Your Contact Info");
		en.setProperty("gameview.molpay.Mobile.null", "Mobile not be empty");
		en.setProperty("gameview.molpay.Email.null", "Email not be empty");
		en.setProperty("gameview.molpay.Email.format", "Email Incorrect format");
		en.setProperty("gameview.text.not.empty", "code can not empty");
		en.setProperty("gameview.username.not.empty", "user name can not be null");
		en.setProperty("gameview.password.not.empty", "password can not be empty");
		en.setProperty("gameview.opwd.not.empty", "original password can not be empty");
		en.setProperty("gameview.login", "login");
		en.setProperty("gameview.reg", "Sign Up");
		en.setProperty("gameview.pwd.not.same", "two passwords are not the same");
		en.setProperty("gameview.exit", "EXIT");
		en.setProperty("gameview.hit.userName", "username");
		en.setProperty("gameview.hit.pwd", "password");
		en.setProperty("gameview.hit.opwd", "Original Password");
		en.setProperty("gameview.hit.pwd2", "password again");
		en.setProperty("gameview.mycard.tw", "Taiwan");
		en.setProperty("gameview.mycard.other", "Overseas (Malaysia / Hong Kong)");
		en.setProperty("gameview.hit.email", "Email(optional)");
		en.setProperty("gameview.hit.resetpwd", "Change Password");
		en.setProperty("gameview.hit.sbm", "Submit");
		en.setProperty("gameview.hit.forgetpwd", "Forgot password");
		en.setProperty("gameview.hit.back", "back");
		en.setProperty("forget.mail", "Reset Password message has been sent, please check your mailbox %s!");
		en.setProperty("facebook.bind", "Binding facebook");
		en.setProperty("facebook.bind.success", "Binding success");
		en.setProperty("username.match", "user name must be a combination of English letters or numbers");
		en.setProperty("password.match", "password must be a combination of English letters or numbers");
		en.setProperty("click.copy", "(Click To Copy)");
		en.setProperty("click.done", "copy done!");
		en.setProperty("username.lang.is.6", "user name must be 6 or more letters");
		en.setProperty("pwd.lang.is.6", "password must be 6 or more letters");
		en.setProperty("guest.login", "Guest Login");
		en.setProperty("guest.bind.account", "Binding Guest Account");
		en.setProperty("gameview.hit.nicknames", "nicknames");
		en.setProperty("gameview.hit.guestuser", "Your account is Guest Account,When uninstall the app the account maybe loss,to make sure your account save ,Binding the account as soon as possible");
		en.setProperty("guest.bind.go", "Binding");
		en.setProperty("guest.game.go", "Play");
		en.setProperty("gameview.phb", "Score Rank");
		en.setProperty("gameview.inv.text", "Invite");
		en.setProperty("will.login", "Began landing");

		// Thai table at index 3, reached with language code 4.
		th.setProperty("selectpay", "เลือกวิธีเติมเงิน");
		th.setProperty("panda", "เลือกเข้าสู่ระบบ");
		th.setProperty("googlepay", "Google Pay");
		th.setProperty("otherpay", "ช่องทางอื่น");
		th.setProperty("loginSetting", " ตั้งค่า");
		// banner_display holds English text in this table, as it does in the vi and ko tables.
		// With codes 4, 5 and 6 this key therefore shows the English wording.
		th.setProperty("banner_display", "Do not show again today");
		th.setProperty("Switching", "เปลี่ยนไอดี");
		th.setProperty("gameview.fb.binds","ผูกไอดี");
		th.setProperty("dialog_message", "ต้องล็อคอินซ้ำเพื่อเปิดใช้งานฟังก์ชั่นนี้");
		th.setProperty("gameview.pay.title", "");
		th.setProperty("gameview.pay.market", "market");
		th.setProperty("gameview.charge.title", "เลือกการชำระเงิน");
		th.setProperty("gameview.pay.loading", "เลือกการชำระเงิน... ");
		th.setProperty("gameview.pay.user.cannel", " ผู้เล่นยกเลิกการดำเนินการ ");
		th.setProperty("gameview.pay.channel", "ช่องทางเติมเงิน");
		th.setProperty("gameview.pay.userid", " ไอดีผู้เล่น: ");
		th.setProperty("gameview.pay.mcredits", "M Credits:");
		th.setProperty("gameview.pay.gamename", " ชื่อเกม: ");
		th.setProperty("gameview.pay.productname", " แพคเกจ:");
		th.setProperty("gameview.pay.not.support", " ไม่รองรับช่องทางนี้ ");
		th.setProperty("gameview.pay.not.server.error", " เซิฟเวอร์ผิดพลาด");
		th.setProperty("gameview.not.found.data", " ไม่พบข้อมูลการเติมเงิน ");
		th.setProperty("gameview.data.err", "เซิฟเวอร์จำแนกข้อมูลไม่ได้");
		th.setProperty("gameview.data.load.error", " เติมไม่สำเร็จ ");
		th.setProperty("gameview.kefu", " ฝ่ายบริการลูกค้า: ");
		th.setProperty("gameview.google.not.support",
				" โทรศัพท์ไม่รองรับการเติมเงินทางกูเกิ้ล กรุณาเลือกวิธีเติมเงินอื่น ");
		th.setProperty("gameview.rep.tx.server.error",
				" เซิฟเวอร์ไม่ตอบสนอง ทำรายการล้มเหลว");
		th.setProperty("gameview.add.currency", " ผู้ใช้เติมเงินสำเร็จ : ");
		th.setProperty("gameview.mcredits.msg",
				"  %s  M Credits ถูกเปลี่ยนเป็น: \n%s");
		th.setProperty("gameview.cannel", " ยกเลิก");
		th.setProperty("gameview.conversion", " แลกเปลี่ยน ");
		th.setProperty("gameview.molpay.err", " คำสั่ง  Mol ผิดพลาด:");
		th.setProperty("gameview.tx.finish", " คำสั่งซื้อสำเร็จ ");
		th.setProperty("gameview.mycard.start", "บัตรเติมเงินของฉัน");
		th.setProperty("gameview.pay.return", " เติมเงินสำเร็จ , กรุณายืนยัน ");
		th.setProperty("gameview.channel.error", " ช่องทางเติมเงินนี้ขัดข้อง");
		th.setProperty("gameview.pay.exist", " กลับสู่เกม");
		th.setProperty("gameview.molstore.choose", "เติมเงิน");
		th.setProperty("gameview.mycard.other.pay", " ใช้บัตรอื่นเติมเงิน ");
		th.setProperty("gameview.kefu.email", " อีเมลล์แจ้งปัญหา : ");
		// Same name-then-user order as the English entry. With the default name the stored text is
		// ยินดีต้อนรับสู่ gameview, %s !.
		th.setProperty("gameview.login.success", "ยินดีต้อนรับสู่ " + gameviewInfo + ", %s !");
		th.setProperty("gameview.retry", "ลองใหม่อีกครั้ง");
		th.setProperty("gameview.back.keyon", "กดปุ่มกลับสู่เกม!");
		th.setProperty("gameview.molpay.input.title", "ข้อมูลการติดต่อของคุณ");
		th.setProperty("gameview.molpay.Mobile.null", "ต้องกรอกเบอร์มือถือ");
		th.setProperty("gameview.molpay.Email.null", "ต้องกรอกอีเมลล์");
		th.setProperty("gameview.molpay.Email.format", "อีเมลล์ไม่ถูกต้อง");
		th.setProperty("gameview.text.not.empty", "ต้องกรอกโค๊ด");
		th.setProperty("gameview.username.not.empty", "ต้องกรอกชื่อผู้ใช้");
		th.setProperty("gameview.password.not.empty", "ต้องกรอกรหัสผ่าน");
		th.setProperty("gameview.opwd.not.empty", "ต้องกรอกรหัสผ่านเก่า");
		th.setProperty("gameview.login", "ล็อคอิน");
		th.setProperty("gameview.reg", "สมัครสมาชิก");
		th.setProperty("gameview.pwd.not.same", "รหัสทั้ง2 ช่องต้องเหมือนกัน");
		th.setProperty("gameview.exit", "ออก");
		th.setProperty("gameview.hit.userName", "ชื่อผู้ใช้");
		th.setProperty("gameview.hit.pwd", "รหัสผ่าน");
		th.setProperty("gameview.hit.opwd", "รหัสผ่านปัจจุบัน");
		th.setProperty("gameview.hit.pwd2", "รหัสผ่านอีกครั้ง");
		th.setProperty("gameview.mycard.tw", "ไต้หวัน");
		th.setProperty("gameview.mycard.other", "ต่างประเทศ (มาเลเซีย / ฮ่องกง)");
		th.setProperty("gameview.hit.email", "อีเมลล(ตัวเลือก)์");
		th.setProperty("gameview.hit.resetpwd", "เปลี่ยนรหัสผ่าน");
		th.setProperty("gameview.hit.sbm", "ยอมรับ");
		th.setProperty("gameview.hit.forgetpwd", "ลืมรหัสผ่าน");
		th.setProperty("gameview.hit.back", "กลับ");
		th.setProperty("forget.mail", "ส่งข้อความรีเซ็ทรหัสผ่านแล้ว, กรุณาตรวจสอบอีเมลล์ %s!");
		th.setProperty("facebook.bind", "เชื่อมต่อ facebook แล้ว");
		th.setProperty("facebook.bind.success", "เชื่อมต่อสำเร็จ");
		th.setProperty("username.match", "ชื่อผู้ใช้ต้องมีทั้งอักษรและตัวเลข");
		th.setProperty("password.match", "รหัสผ่านต้องมีทั้งอักษรและตัวเลข");
		th.setProperty("click.copy", "(คลิกเพื่อคัดลอก)");
		th.setProperty("click.done", "คัดลอกเรียบร้อย!");
		th.setProperty("username.lang.is.6", "ชื่อต้องมี 6 ตัวอักษรหรือมากกว่า");
		th.setProperty("pwd.lang.is.6", "รหัสผ่านต้องมี6 ตัวอักษาหรือมากกว่า");
		th.setProperty("guest.login", "ไอดีชั่วคราว");
		th.setProperty("guest.bind.account", "ผูกไอดีชั่วคราว");
		th.setProperty("gameview.hit.nicknames", "ชื่อเล่น");
		th.setProperty("gameview.hit.guestuser", "ไอดีของคุณเป็นไอดีชั่วคราว , เมื่อลบเกมออกจากเครื่องไอดีจะหายไป,เพื่อรักษาไอดีของคุณ , กรุณาผูกไอดีทันทีที่ทำได้");
		th.setProperty("guest.bind.go", "กำลังผูกไอดี");
		th.setProperty("guest.game.go", "เล่น");
		th.setProperty("gameview.phb", "อันดับคะแนน");
		th.setProperty("gameview.inv.text", "เชิญ");
		th.setProperty("will.login", "ล็อคอิน");
		
		//以下为越南
		vi.setProperty("panda", "Chọn đăng nhập");
		// Belongs to the Vietnamese table at index 4, reached with language code 5.
		vi.setProperty("banner_display", "Do not show again today");
		vi.setProperty("selectpay", "Chọn thanh toán");
		vi.setProperty("otherpay", "Thẻ cào");
		vi.setProperty("googlepay", "Google Pay");
		vi.setProperty("loginSetting", "Cài đặt");
		vi.setProperty("Switching", "Đổi TK");
		vi.setProperty("gameview.fb.binds","Sẽ gắn vào");
		vi.setProperty("dialog_message", "Cần phải đăng nhập lại để kích hoạt lại chức năng này");
		vi.setProperty("gameview.pay.title", "");
		vi.setProperty("gameview.pay.market", "market");
		vi.setProperty("gameview.charge.title", "lựa chọn thanh toán");
		vi.setProperty("gameview.pay.loading", "lựa chọn thanh toán...");
		vi.setProperty("gameview.pay.user.cannel", "Người dùng hủy giao dịch");
		vi.setProperty("gameview.pay.channel", "thanh toán");
		vi.setProperty("gameview.pay.userid", "Số tài khoản người dùng：");
		vi.setProperty("gameview.pay.mcredits", "M Credits：");
		vi.setProperty("gameview.pay.gamename", "Tên trò chơi：");
		vi.setProperty("gameview.pay.productname", "Tên thanh toán：");
		vi.setProperty("gameview.pay.not.support", "Không hỗ trợ thanh toán này");
		vi.setProperty("gameview.pay.not.server.error", "Tải số liệu máy chủ thanh toán bất thường");
		vi.setProperty("gameview.not.found.data", "Không tìm thấy số liệu thanh toán bổ sung");
		vi.setProperty("gameview.data.err", "Phân tích số liệu máy chủ lỗi");
		vi.setProperty("gameview.data.load.error", "Tải thất bại");
		vi.setProperty("gameview.kefu", "Điện thoại dịch vụ khách hàng：");
		vi.setProperty("gameview.google.not.support", "Điện thoại không hỗ trợ thanh toán bằng Google Billing hãy chọn phương thức thanh toán khác");
		vi.setProperty("gameview.rep.tx.server.error", " Không thể yêu cầu máy chủ thanh toán, đơn đặt hàng hoàn thành thất bại");
		vi.setProperty("gameview.add.currency", "Người dùng thanh toán thành công tăng tiền ảo:");
		vi.setProperty("gameview.mcredits.msg", "%s điểm đổi M Credits：\n%s");
		vi.setProperty("gameview.cannel", "Hủy");
		vi.setProperty("gameview.conversion", "Đổi");
		vi.setProperty("gameview.molpay.err", "Đơn đặt hàng lỗi Molpay:");
		vi.setProperty("gameview.tx.finish", "Đơn đặt hàng hoàn thành");
		vi.setProperty("gameview.mycard.start", "Thanh toán bằng Mycard");
		vi.setProperty("gameview.pay.return", "Đã khởi động thanh toán, hoàn thành đề nghị xác nhận");
		vi.setProperty("gameview.channel.error", "Lần thanh toán thứ ba bất thường");
		vi.setProperty("gameview.pay.exist", "Quay lại trò chơi");
		vi.setProperty("gameview.molstore.choose", "Thanh toán");
		vi.setProperty("gameview.mycard.other.pay", " Dùng phương thức khác của Mycard để nạp tiền");
		vi.setProperty("gameview.kefu.email", "Hòm thư điện tử dịch vụ khách hàng：");
		// Here the user placeholder comes before the name. With the default name the stored text
		// is Chào mừng %s trở về gameview!.
		vi.setProperty("gameview.login.success", "Chào mừng %s trở về " + gameviewInfo + "!");
		vi.setProperty("gameview.retry", "Thử lại");
		vi.setProperty("gameview.back.keyon", "Hãy nhấn nút‘quay lại trò chơi’ để thoát");
		vi.setProperty("gameview.molpay.input.title", "Hãy nhập phương thức liên hệ của bạn");
		vi.setProperty("gameview.molpay.Mobile.null", "Mobile không được để trống");
		vi.setProperty("gameview.molpay.Email.null", "Email không được để trống");
		vi.setProperty("gameview.molpay.Email.format", "Kiểu Email không đúng");
		vi.setProperty("gameview.text.not.empty", "code không được để trống");
		vi.setProperty("gameview.username.not.empty", "Tên người dùng  không được để trống");
		vi.setProperty("gameview.password.not.empty", "Mật khẩu không được để trống");
		vi.setProperty("gameview.opwd.not.empty", "Mật khẩu cũ không được để trống");
		vi.setProperty("gameview.login", "Đăng nhập");
		vi.setProperty("gameview.reg", "Đăng ký");
		vi.setProperty("gameview.pwd.not.same", "Mật khẩu nhập hai lần không giống nhau");
		vi.setProperty("gameview.exit", "Thoát");
		vi.setProperty("gameview.hit.userName", "Tên người dùng");
		vi.setProperty("gameview.hit.pwd", "Mật khẩu");
		vi.setProperty("gameview.hit.opwd", "Mật khẩu cũ");
		vi.setProperty("gameview.hit.pwd2", "Mật khẩu giống nhau");
		vi.setProperty("gameview.mycard.tw", "Đài Loan");
		vi.setProperty("gameview.mycard.other", "Nước ngoài（Singapore/Hồng Kông）");
		vi.setProperty("gameview.hit.email", "Email(optional)");
		vi.setProperty("gameview.hit.resetpwd", "Sửa mật khẩu");
		vi.setProperty("gameview.hit.sbm", "Gửi");
		vi.setProperty("gameview.hit.forgetpwd", "Quên mật khẩu");
		vi.setProperty("gameview.hit.back", "Quay lại");
		vi.setProperty("forget.mail", "Email kích hoạt lại mật khẩu đã gửi, hãy vào hòm thư[%s]kiểm tra!");
		vi.setProperty("facebook.bind", "Liên kết facebook");
		vi.setProperty("facebook.bind.success", "Liên kết thành công");
		vi.setProperty("username.match", "Tên người dùng phải được kết hợp giữa chữ cái tiếng Anh hoặc số");
		vi.setProperty("password.match", "Mật khẩu phải được kết hợp giữa chữ cái tiếng Anh hoặc số");
		vi.setProperty("click.copy", "(Nhấn sao chép)");
		vi.setProperty("click.done", "Sao chép thành công");
		vi.setProperty("username.lang.is.6", "Tên người dùng phải có 6 ký tự trở lên");
		vi.setProperty("pwd.lang.is.6", "Mật khẩu phải có 6 ký tự trở lên");
		vi.setProperty("guest.login", "Người chơi đăng nhập");
		vi.setProperty("guest.bind.account", "Liên kết tài khoản người chơi");
		vi.setProperty("gameview.hit.nicknames", "Nickname của bạn");
		vi.setProperty("gameview.hit.guestuser", "Tài khoản này  là tài khoản người chơi, sau khi đầu khách hàng xóa có khả năng mất, vì sự an toàn cho tài khoản của bạn hãy nhanh chóng liên kết tài khoản");
		vi.setProperty("guest.bind.go", "Liên kết");
		vi.setProperty("guest.game.go", "Vào trò chơi");
		vi.setProperty("gameview.phb", "Bảng xếp hạng");
		vi.setProperty("gameview.inv.text", "Mời bạn bè");
		vi.setProperty("will.login", " Login");
		
		//以下为韩国
		ko.setProperty("selectpay", "결제방법을 선택하세요");
		// Belongs to the Korean table at index 5, the last slot, reached with language code 6.
		// Since array has six entries, 6 is the highest code findMessage can serve.
		ko.setProperty("panda", "로그인 방법을 선택하세요");
		ko.setProperty("banner_display", "Do not show again today");
		ko.setProperty("loginSetting", "설정");
		// will.login is set early in this block, while the other five tables set it last.
		// Placement has no effect because lookup is by key.
		ko.setProperty("will.login", "로그인 하세요");
		ko.setProperty("Switching", "계정을 바꾸세요");
		ko.setProperty("googlepay", "구글 페이");
		ko.setProperty("otherpay", "기타 결제");
		ko.setProperty("dialog_message", "다시 시작하면, 다시 로그인 하셔야합니다.");
		ko.setProperty("gameview.fb.binds","연동을 진행하겠습니다");
		ko.setProperty("gameview.pay.title", " 360");
		ko.setProperty("gameview.pay.market", "market");
		ko.setProperty("gameview.charge.title", "결제 페이지");
		ko.setProperty("gameview.pay.loading", "결제 페이지 로딩중...");
		ko.setProperty("gameview.pay.user.cannel", "결제를 취소합니다.");
		ko.setProperty("gameview.pay.channel", "결제");
		ko.setProperty("gameview.pay.userid", "사용자 계정：");
		ko.setProperty("gameview.pay.mcredits", "신용카드：");
		ko.setProperty("gameview.pay.gamename", "게임 이름：");
		ko.setProperty("gameview.pay.productname", "상품 이름：");
		ko.setProperty("gameview.pay.not.support", "이 결제 방법을 지원하지않음");
		ko.setProperty("gameview.pay.not.server.error", "결제 서버 오류");
		ko.setProperty("gameview.not.found.data", "결제 정보를 찾지 못하였습니다.");
		ko.setProperty("gameview.data.err", "데이터 분석 오류");
		ko.setProperty("gameview.data.load.error", "로딩 실패");
		ko.setProperty("gameview.kefu", "고객센터 전화번호:");
		ko.setProperty("gameview.google.not.support",
				"이 휴대폰은 구글 결제를 지원하지 않습니다. 다른 결제 방법을 선택하십시오");
		ko.setProperty("gameview.rep.tx.server.error", "결제 실패");
		ko.setProperty("gameview.add.currency", "사용자 지불을 성공함. 가상 화폐를 증가:");
		ko.setProperty("gameview.mcredits.msg", "%s 신용카드 교환: \n%s");
		ko.setProperty("gameview.cannel", "취소");
		ko.setProperty("gameview.conversion", "교환");
		ko.setProperty("gameview.molpay.err", "구매 오류Molpay:");
		ko.setProperty("gameview.tx.finish", "구매 완료");
		ko.setProperty("gameview.mycard.start", "Mycard 결제");
		ko.setProperty("gameview.pay.return", "결제 완료 후에 확인하시기 바랍니다");
		ko.setProperty("gameview.channel.error", "결제 오류");
		ko.setProperty("gameview.pay.exist", "게임 돌아가기");
		ko.setProperty("gameview.molstore.choose", "결제");
		ko.setProperty("gameview.mycard.other.pay", "Mycard 이외 다른 결제방법을 사용하기");
		ko.setProperty("gameview.kefu.email", "서비스 센터 이메일:");
		// The name is spliced in and the user placeholder comes last. With the default name the
		// stored text is 다시 오신 것을 환영합니다 gameview, %s !.
		ko.setProperty("gameview.login.success", "다시 오신 것을 환영합니다 " + gameviewInfo + ", %s !");
		ko.setProperty("gameview.retry", "재시도");
		ko.setProperty("gameview.back.keyon", "‘돌아가기’버튼을 클릭하십시오");
		ko.setProperty("gameview.molpay.input.title", "연락처 정보를 입력하십시오");
		ko.setProperty("gameview.molpay.Mobile.null", "Mobile을 입력해야한다");
		ko.setProperty("gameview.molpay.Email.null", "Email을 입력해주세요");
		ko.setProperty("gameview.molpay.Email.format", "Email 형식이 잘못되었습니다.");
		ko.setProperty("gameview.text.not.empty", "code를 입력해주세요");
		ko.setProperty("gameview.username.not.empty", "ID를 입력해주세요");
		ko.setProperty("gameview.password.not.empty", "비밀번호를 입력해주세요");
		ko.setProperty("gameview.opwd.not.empty", "기존 비밀번호를 입력해주세요");
		ko.setProperty("gameview.login", "로그인");
		ko.setProperty("gameview.reg", "등록하기");
		ko.setProperty("gameview.pwd.not.same", "입력한 비밀번호가 동일하지 않습니다.");
		ko.setProperty("gameview.exit", "나가기");
		ko.setProperty("gameview.hit.userName", "사용자 이름");
		ko.setProperty("gameview.hit.pwd", "비밀번호");
		ko.setProperty("gameview.hit.opwd", "기존 비밀번호");
		ko.setProperty("gameview.hit.pwd2", "비밀번호 확인");
		ko.setProperty("gameview.mycard.tw", "대만");
		ko.setProperty("gameview.mycard.other", "해외 (말레이시아/싱가포르/홍콩)");
		ko.setProperty("gameview.hit.email", "Email(선택)");
		ko.setProperty("gameview.hit.resetpwd", "비밀번호 변경");
		ko.setProperty("gameview.hit.sbm", "제출하기");
		ko.setProperty("gameview.hit.forgetpwd", "비밀번호 찾기");
		ko.setProperty("gameview.hit.back", "돌아가기");
		ko.setProperty("forget.mail", "비밀번호 재설정 메시지를 보내됨， [%s] 이메일을 확인하십시오!");
		ko.setProperty("facebook.bind", "facebook 연동");
		ko.setProperty("facebook.bind.success", "연동 성공");
		ko.setProperty("username.match", "ID는 6자리 이상의 영어 또는 숫자를 조합해주세요");
		ko.setProperty("password.match", "비밀번호는 6자리 이상의 영어 또는 숫자를 조합해주세요");
		ko.setProperty("click.copy", "(복사 붙여넣기)");
		ko.setProperty("click.done", "복사 성공");
		ko.setProperty("username.lang.is.6", "6자리 이상의 ID를 입력해주세요");
		ko.setProperty("pwd.lang.is.6", "6자리 이상의 비밀번호를 입력해주세요");
		ko.setProperty("guest.login", "게스트 로그인");
		ko.setProperty("guest.bind.account", "게스트 계정으로 접속하셨습니다.");
		ko.setProperty("gameview.hit.nicknames", "닉네임");
		ko.setProperty("gameview.hit.guestuser", "이 계정은 게스트 계정입니다. 보안을 위해 계정을 연동 하십시오");
		ko.setProperty("guest.bind.go", "연동");
		ko.setProperty("guest.game.go", "게임 들어가기");
		ko.setProperty("gameview.phb", "랭킹");
		ko.setProperty("gameview.inv.text", "친구 초대");
	}

	/**
	 * Reads the language code on every call rather than caching it. A change to the code therefore
	 * takes effect on the next lookup without rebuilding any table.
	 */
	public final String findMessage(String key) {
		// Codes are one-based: 1 maps to index 0 (simplified Chinese), 3 to index 2 (English) and
		// 6 to index 5 (Korean). Valid codes run up to 6, the number of tables in array.
		int i = SDKConfig.getLang() - 1;
		// A code of 0 or below, for example 0 giving i = -1, is clamped to index 0 so that lookup
		// uses the simplified Chinese table.
		if(i<0)
		{
			i = 0 ;
		}
		// The key doubles as the default, so a key missing from the chosen table returns itself.
		// For example, findMessage("no.such.key") yields "no.such.key" rather than null, so an
		// absent translation shows up as the raw key. A null key is not accepted by the underlying
		// hash table.
		return this.array[i].getProperty(key, key);
	}

	/**
	 * Builds the shared instance on the first call and returns that same object on every later
	 * call. Its welcome messages use whatever gameviewInfo held at the moment of that first call.
	 */
	public static final LangConfig getInstance() {
		// This null check is the only guard. The cost of building all six tables falls on the
		// first caller rather than on class loading.
		if (instance == null) {
			instance = new LangConfig();
		}
		return instance;
	}
}
