/*
 * Asks the user for a 0 to 10 recommendation score chosen from a list and posts it, with device
 * details, to a logging endpoint in the background. ScoreAdapter remembers the tapped row. The
 * send button turns that row into a score, checks the network, starts SendNPSTask and shows a wait
 * dialog. The task's onPostExecute hides the dialog, toasts the outcome and closes the screen only
 * when the post succeeded.
 */
package com.youdao.bigbang.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.game.UMGameAgent;
import com.youdao.bigbang.R;
import com.youdao.bigbang.env.Env;
import com.youdao.bigbang.task.UserTask;
import com.youdao.bigbang.util.HttpClientUtils;
import com.youdao.bigbang.util.NetWorkUtils;
import com.youdao.bigbang.util.Toaster;
import com.youdao.logstats.Stats;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NPSActivity extends AnalyticsBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
    /**
     * Dialog id shared by showWait, hideWait and onCreateDialog.
     */
    protected static final int DLG_WAIT = 1;

    /**
     * Created in onCreate and applied to each HTTP client the send task builds.
     */
    private HttpClientUtils.HttpApnSetting apnSetting;
    private ListView listView;
    private ScoreAdapter mScoreAdpter = null;
    private TextView mBackText = null;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nps);
	    listView = (ListView) findViewById(R.id.list);
	    mScoreAdpter = new ScoreAdapter(getLayoutInflater());
        listView.setAdapter(mScoreAdpter);
	    listView.setOnItemClickListener(this);
	    findViewById(R.id.send).setOnClickListener(this);
	    findViewById(R.id.back).setOnClickListener(this);
	    mBackText = (TextView) findViewById(R.id.back_text);
	    mBackText.setOnClickListener(this);
	    apnSetting = new HttpClientUtils.HttpApnSetting(this);
	    
        // 添加友盟统计
		Stats.doEventStatistics(Stats.StatsType.action, "YDMYDViewController");
		UMGameAgent.onEvent(NPSActivity.this, "YDMYDViewController");
	}
    
    @Override
    protected void onResume() {
        // While this screen is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the tapped row as the selection; setCheckState ignores positions outside 0 to 10.
        mScoreAdpter.setCheckState(position);
	}
	
	private void sendNPS(int score) {
		//检测网络
		if(!NetWorkUtils.isNetworkAvailable(this)){
			Toaster.toast(this, "网络未连接");
			return;
		}
		
		// The task runs asynchronously; the wait dialog shown below is dismissed in the task's
		// onPostExecute.
		new SendNPSTask().execute(score);
		
		// 友盟统计
		Stats.doEventStatistics(Stats.StatsType.click, "NPSSend");
		UMGameAgent.onEvent(NPSActivity.this, "NPSSend");

		showWait();
	}
	
	@Override
    protected Dialog onCreateDialog(int which) {
        Dialog dlg;
        switch (which) {
        case DLG_WAIT:
            ProgressDialog prgssDlg = new ProgressDialog(this);
            prgssDlg.setMessage(getString(R.string.wait_dlg_msg2));
            prgssDlg.setIndeterminate(true);
            dlg = prgssDlg;
            break;
        default:
            dlg = super.onCreateDialog(which);
            break;
        }
        return dlg;
    }

	protected void showWait() {
		showDialog(DLG_WAIT);
	}

	protected void hideWait() {
		// dismissDialog can throw, for example when the dialog was never shown; the exception is
		// printed and ignored.
		try {
			dismissDialog(DLG_WAIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		int pos;
		switch(view.getId()){
		// Both back controls record the same statistic and close the screen.
		case R.id.back_text:
			// 友盟统计
			Stats.doEventStatistics(Stats.StatsType.click, "NPSBackBtn");		
			UMGameAgent.onEvent(NPSActivity.this, "NPSBackBtn");
			finish();
			break;
		case R.id.back:
			// 友盟统计
			Stats.doEventStatistics(Stats.StatsType.click, "NPSBackBtn");		
			UMGameAgent.onEvent(NPSActivity.this, "NPSBackBtn");
			finish();
			break;
		case R.id.send:
			pos = mScoreAdpter.getSelectPos();
			// A position of -1 means no row has been chosen yet, so nothing is sent.
			if(pos<0){
				Toast.makeText(NPSActivity.this, getString(R.string.nps_check_msg), Toast.LENGTH_SHORT).show();
				return;
			}
			// list position 0 is the highest score (10)
			sendNPS(10-pos);
			
			// 友盟统计
			Stats.doEventStatistics(Stats.StatsType.click, "NPSsubmitBtn");	
			UMGameAgent.onEvent(NPSActivity.this, "NPSsubmitBtn");
			break;
		default:
			break;	
		}
	}
	
	/**
	 * Returns a string resource id for the result toast. nps_error means no connectivity service
	 * or no available network. nps_failed means an exception was thrown while sending or the
	 * server answered with an error status (400 or above).
	 */
	class SendNPSTask extends UserTask<Integer, Void, Integer> {

        @Override
        public Integer doInBackground(Integer... params) {

            int ret;
            try {
                ConnectivityManager cnmgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cnmgr==null){
                    return R.string.nps_error;
                }
                NetworkInfo netInfo = cnmgr.getActiveNetworkInfo();
                boolean netAvailable = netInfo.isAvailable();
                if(netAvailable){
                    List<NameValuePair> paramPairs = new LinkedList<NameValuePair>();
                    paramPairs.add(new BasicNameValuePair("category", "android"));
                    paramPairs.add(new BasicNameValuePair("action", "nps"));
                    paramPairs.add(new BasicNameValuePair("score", Integer.toString(params[0])));
                    // Each device field is URL-encoded here, and UrlEncodedFormEntity then
                    // form-encodes every pair again as UTF-8.
                    paramPairs.add(new BasicNameValuePair("keyfrom", URLEncoder.encode(Env.agent().keyFrom())));
                    paramPairs.add(new BasicNameValuePair("model", URLEncoder.encode(Env.agent().model())));
                    paramPairs.add(new BasicNameValuePair("mid",URLEncoder.encode(Env.agent().mid())));
                    paramPairs.add(new BasicNameValuePair("imei", URLEncoder.encode(Env.agent().imei())));
                    paramPairs.add(new BasicNameValuePair("vendor", URLEncoder.encode(Env.agent().vendor())));
                    paramPairs.add(new BasicNameValuePair("screen", URLEncoder.encode(Env.agent().screen())));
                    
                    HttpClient client = new DefaultHttpClient();
                    try {
                        HttpPost post = new HttpPost("http://api.example/log");
                        post.setEntity(new UrlEncodedFormEntity(paramPairs, "UTF-8"));
                        apnSetting.setApn(client);
                        HttpResponse response = client.execute(post);
                        // Any status below 400 counts as success: 200 or 302 give nps_succeed,
                        // while 404 or 500 give nps_failed.
                        ret = response.getStatusLine().getStatusCode() < 400 ? R.string.nps_succeed : R.string.nps_failed;
                    } finally {
                        // The connection manager is shut down whether execute returns or throws;
                        // an exception still reaches the outer catch.
                        client.getConnectionManager().shutdown();
                    }
                }else{
                    ret = R.string.nps_error;
                }
            } catch (Exception e){
            	e.printStackTrace();
                // Any exception while building or sending the request ends as nps_failed.
                ret = R.string.nps_failed;
            }
            return ret;
        }

        @Override
        public void onPostExecute(Integer result) {
            hideWait();
            // The result is a string resource id, so makeText shows the matching message.
            Toast.makeText(NPSActivity.this, result, Toast.LENGTH_SHORT).show();
            
            // Only success closes the screen; after an error the current selection stays, so the
            // user can press send again.
            if (result == R.string.nps_succeed) {
            	finish();
            }
        }
    }
	
	private static class ScoreAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		/**
		 * Eleven labels from 10 points down to 0, so row position p stands for score 10 minus p.
		 */
		private static String[] SELECT_LIST = {"10分","9分","8分","7分","6分","5分","4分","3分","2分","1分","0分"}; 
		/**
		 * -1 until a row is tapped; getSelectPos returns it unchanged.
		 */
		private int activePos = -1;
		
		public ScoreAdapter(LayoutInflater layoutInflater) {
			inflater = layoutInflater;
		}
		
		@Override
        public int getCount() {
			return SELECT_LIST.length;
        }

		@Override
        public Object getItem(int position) {
	        return SELECT_LIST[position];
        }

		@Override
        public long getItemId(int position) {
	        return position;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        // Every call inflates a new row and ignores convertView.
	        View view = inflater.inflate(R.layout.nps_score_item, null);
			TextView text = (TextView) view.findViewById(R.id.nps_select_text);
			
			text.setText(SELECT_LIST[position]);
			
			TextView tips = (TextView) view.findViewById(R.id.nps_select_text_tips);
			// Only the first row (10 points) and the last row (0 points) get a caption.
			if(position==0){
				tips.setText("(非常愿意)");
			}else if(position==getCount()-1){
				tips.setText("(绝对不会)");
			}else{
				tips.setText(" ");
			}
			
			ImageView check = (ImageView) view.findViewById(R.id.nps_check_item);
			// The checked image follows activePos, and notifyDataSetChanged in setCheckState
			// redraws the rows after a tap.
			if(position==activePos){
				check.setBackgroundResource(R.drawable.cache_data_list_item_selected);
			}else{
				check.setBackgroundResource(R.drawable.cache_data_list_item_empty);
			}
	        return view;
        }
		
		public void setCheckState(int pos){
			// The bounds 0 to 10 match the eleven rows of SELECT_LIST.
			if(pos>=0 && pos<=10){
				activePos = pos;
				this.notifyDataSetChanged();
			}
		}
		
		public int getSelectPos(){
			return activePos;
		}
		
	}

}
