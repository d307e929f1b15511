/*
 * Logs a user in off the main thread. login starts an AsyncTask, which fetches an RpResult and
 * formats username plus an MD5 form of the password. It encrypts that with EncryptUtil.rsa using
 * the hex-decoded key from the RpResult and sends the hex ciphertext in an "lo" header. A 200
 * reply carrying all five account fields is stored in the User singleton. The outcome reaches the
 * listener on the UI thread as onLoginSuccess or onLoginFail with a LoginException. The listener
 * is read only when the result arrives.
 */
package com.youdao.bigbang.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.bigbang.data.RpResult;
import com.youdao.bigbang.data.User;
import com.youdao.bigbang.interfaces.LoginListener;
import com.youdao.bigbang.util.EncryptUtil;
import com.youdao.bigbang.util.LoginUtil;
import com.youdao.bigbang.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUrsLoginClient {
	private LoginListener loginListener;

	public void login(String user, String pwd) {
		new LoginTask().execute(new String[] { user, pwd });
	}

	public LoginListener getLoginListener() {
		return loginListener;
	}

	/**
	 * Never returns normally. A tpcode starting with "460" gives the password error and "420"
	 * gives user-not-exist, e.g. "4201" also counts. Anything else, including a missing tpcode
	 * that optString turns into "", gives CODE_UNKNOWN. A body that is not JSON throws
	 * JSONException instead.
	 */
	public void handleErrorResponse(HttpResponse response) throws Exception{
		
		JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
		String tpcode=json.optString("tpcode");
		if(tpcode.startsWith("460")){
			throw new LoginException(LoginException.CODE_PASSWORD_ERROR);
		}
		
		if(tpcode.startsWith("420")){
			throw new LoginException(LoginException.CODE_USER_NOT_EXIST);
		}
		
		throw new LoginException(LoginException.CODE_UNKNOWN);
	}
	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * The result is either a LoginException, whose code means success or a known failure, or any
	 * other exception caught during the request.
	 */
	private class LoginTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			String user = params[0];
			String pwd = params[1];

			try {
				// A null RpResult skips the request and ends in CODE_UNKNOWN below.
				RpResult rpResult = LoginUtil.getRpResult("urstoken", "rsa");
				if (rpResult != null) {
					String url = String.format(LoginConsts.URS_HTTP_LOGIN_URL, rpResult.getPci());
					// The values are inserted as-is, without URL-encoding, before encryption.
					String credentials = String.format("username=%s&password=%s", user, StringUtils.convertStringToMD5Format(pwd));
					byte[] ret = EncryptUtil.rsa(credentials.getBytes("UTF-8"), EncryptUtil.hexDecode(rpResult.getPc().getBytes("UTF-8")));
					String lo = new String(EncryptUtil.hexEncode(ret), "UTF-8");
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("lo", lo);
					HttpResponse response = DictHttpClient.getResponse(url, headers, null);
					if(response.getStatusLine().getStatusCode()==200){
						JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
						String username = json.optString("username");
						String userid = json.optString("userid");
						String pc = json.optString("DICT-PC");
						String dictSess = DictHttpClient.parseCookie(response.getAllHeaders(), "DICT_SESS");
						String dictLogin = DictHttpClient.parseCookie(response.getAllHeaders(), "DICT_LOGIN");
						String way="urstoken";
						// All five values must be non-empty. If any is missing, nothing is stored
						// and the task falls through to CODE_UNKNOWN.
						if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(userid)&&!TextUtils.isEmpty(pc)&&!TextUtils.isEmpty(dictSess)&&!TextUtils.isEmpty(dictLogin)){
							User.getInstance().update(username, userid, pc, dictSess, dictLogin,way,null);
							// Success is returned as a LoginException with code SUCCESS rather
							// than thrown.
							return new LoginException(LoginException.SUCCESS);
						}
					}else{
						// The exception this throws is caught below and returned. It is a
						// LoginException, so onPostExecute reports its code.
						handleErrorResponse(response);
					}
				}
			} catch (Exception e) {
				return e;
			}
			return new LoginException(LoginException.CODE_UNKNOWN);
		}

		@Override
		protected void onPostExecute(Object result) {
			// With no listener set, the result is dropped.
			if (loginListener != null) {
				if (result instanceof LoginException) {
					LoginException ex=(LoginException)result;
					if(ex.getLoginErrorCode()==LoginException.SUCCESS){
						loginListener.onLoginSuccess();
					}else{
						loginListener.onLoginFail(ex);
					}
				} else if (result instanceof Exception) {
					((Exception) result).printStackTrace();
					// Any other failure, such as a network or JSON error, is printed and reported
					// as CODE_UNKNOWN.
					loginListener.onLoginFail(new LoginException(LoginException.CODE_UNKNOWN));
				}
			}
		}
	}
}
