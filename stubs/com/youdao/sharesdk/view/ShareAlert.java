/* Stand-in for the maker's share SDK, which no registry serves: the platform picker. It only reports
 * the pick; sharing is up to the listener. */
package com.youdao.sharesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.sharesdk.listener.OnSharePlatformListener;
import com.youdao.ydaccountshare.R;

public class ShareAlert {

    /**
     * In the order of R.array.share_platforms: WeChat, WeChat moments, QQ, QZone, Weibo, YiXin,
     * YiXin moments, others. The codes are those of OnSharePlatformListener.
     */
    private static final int[] CODES = {2, 3, 5, 6, 4, 0, 1, 7};
    private static final int[] ICONS = {
            R.drawable.sns_weixin_icon, R.drawable.sns_weixin_timeline_icon, R.drawable.sns_qqfriends_icon,
            R.drawable.sns_qzone_icon, R.drawable.sns_sina_icon, R.drawable.sns_yixin_icon,
            R.drawable.sns_yixin_timeline_icon, R.drawable.sns_others_icon
    };

    private static final ShareAlert sInstance = new ShareAlert();

    public static ShareAlert getInstance() {
        return sInstance;
    }

    public void showAlert(final Activity activity, final OnSharePlatformListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.MMTheme_DataSheet);
        dialog.setContentView(R.layout.activity_share);
        final String[] names = activity.getResources().getStringArray(R.array.share_platforms);

        GridView grid = (GridView) dialog.findViewById(R.id.grid_content);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return Math.min(names.length, CODES.length);
            }

            @Override
            public Object getItem(int position) {
                return names[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.adapter_alert_item, parent, false);
                }
                ((ImageView) view.findViewById(R.id.im_icon)).setImageResource(ICONS[position]);
                ((TextView) view.findViewById(R.id.tv_name)).setText(names[position]);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listener.onSharePlatformClick(CODES[position]);
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
