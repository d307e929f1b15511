/*
 * Runs the screen where a user writes and publishes a community post with a title, text, an
 * optional cropped image and an optional audio recording. Photos from the camera or gallery pass
 * through a crop step into a fixed save file, which the post view then shows. On send, the inner
 * task uploads the image, then the audio, then the text to the post endpoint, and maps the
 * server's error code to a message. Upload results are cached in activity fields so a retry after
 * a later failure skips media already uploaded. The state needed to rebuild the screen is written
 * to and read back from the saved-instance bundle under matching keys.
 */
package com.youdao.community.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.google.gson.annotations.SerializedName;
import com.youdao.community.R;
import com.youdao.community.activity.base.BigBangBaseActivity;
import com.youdao.community.tools.UploadUtils;
import com.youdao.logstats.Stats;
import com.youdao.ydpublish.common.PublishUtils;
import com.youdao.ydpublish.view.IAudioRecorderActionListener;
import com.youdao.ydpublish.view.IImageSelectorActionListener;
import com.youdao.ydpublish.view.PublishPostView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for both the image selector and the audio recorder of the post view; those
 * callbacks clear cached upload results so that changed media is uploaded again.
 */
public class CommunityPostActivity extends BigBangBaseActivity
    implements IImageSelectorActionListener, IAudioRecorderActionListener {

    /**
     * Request codes passed to the camera, gallery and crop intents; onActivityResult switches on
     * them to chain camera or gallery into crop and crop into display.
     */
    protected static final int REQUEST_CAMARA = 1;
    protected static final int REQUEST_GALLERY = 2;
    protected static final int REQUEST_CROP = 3;

    /**
     * Extra key under which the new post's id is returned to the caller with RESULT_OK.
     */
    public static final String POST_ID = "post_id";

    private Toolbar toolbar;

    /**
     * Non-null while a post is being sent; doPost returns early in that case so a second tap
     * cannot start a second upload, and the task sets it back to null when it finishes or is
     * cancelled.
     */
    private PostTask mPostTask = null;
    private PublishPostView mPostView;

    /**
     * Server URL of the image already uploaded for this draft; while non-empty, the task skips
     * uploading the image again.
     */
    private String mUploadedImageUrl;
    private String mUploadedAudioUrl;

    // 图片拍照后，临时存放的地址
    protected File mImageTemp;
    // 图片的最终存放地址
    protected File mImageSave;
    // 发帖到的频道
    private String mChannel;
    // 发帖请求接口
    private String mUrl;

    /**
     * Tag for the image upload request, which onDestroy uses to cancel pending requests; it is
     * saved and restored so a recreated activity keeps the same tag.
     */
    private String mRequestTag = this.toString();

    //入口渠道
    private String mSource;

    /**
     * Time of the last onResume, used in onPause to measure how long the screen was visible.
     */
    private long mStartTime;

    /**
     * Fills the draft's file paths and the channel, url and source either from a fresh launch
     * intent or from a saved bundle, using the keys written by onSaveInstanceState.
     */
    @Override
    protected void onReadIntent(Bundle savedInstanceState) {
        //region Non-javadoc
        /* (non-Javadoc)
         * @see com.youdao.community.activity.base.BigBangBaseActivity#onReadIntent(android.os.Bundle)
         */
        //endregion
        // 从savedInstanceState中读取数据
        if (savedInstanceState == null) {
            // Each fresh launch gets new random file names, so the camera's raw file and the
            // cropped result of one draft do not clash with another draft's files.
            mImageTemp = new File(PublishUtils.getExternalTempPath(this), PublishUtils.getRandomFileName());
            mImageSave = new File(PublishUtils.getSavePath(this), PublishUtils.getRandomFileName());
            mChannel = getIntent().getStringExtra("channel");
            mUrl = getIntent().getStringExtra("url");
            mSource = getIntent().getStringExtra("source");
        } else { // 恢复保存的数据
            // Restoring the same paths lets a camera or crop result that arrives after the
            // activity was recreated still land in the files this instance knows about.
            mImageTemp = new File(savedInstanceState.getString("image_temp"));
            mImageSave = new File(savedInstanceState.getString("image_save"));
            mChannel = savedInstanceState.getString("channel");
            mUrl = savedInstanceState.getString("url");
            mRequestTag = savedInstanceState.getString("requestTag");
            mSource = savedInstanceState.getString("source");
        }
    }

    @Override
    protected void onInit() {
        //region Non-javadoc
        /* (non-Javadoc)
         * @see com.youdao.community.activity.base.BigBangBaseActivity#onInit()
         */
        //endregion
    }

    /**
     * Wires the toolbar and the post view's listeners; a cropped image already present on disk, as
     * after recreation, is shown again right away.
     */
    @Override
    protected void onInitControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mPostView = (PublishPostView) findViewById(R.id.post_view);
        mPostView.setImageSelectorActionListener(this);
        mPostView.setAudioRecorderActionListener(this);

        // 如果已经选中了图片，直接放进去显示
        if (mImageSave != null && mImageSave.exists()) {
            mPostView.setImage(mImageSave);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.activity_community_post, menu);
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send item starts doPost and the toolbar home arrow goes through the same discard
        // check as the back key; other items go to the base class.
        boolean result = true;
        if (R.id.community_post == item.getItemId()) {
            doPost();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 发帖页面，要记录用户在此页面停留，停用要配套
        CommunityLogUtil.startUse();
        Stats.doCommunityStatistics("new_post", "new_post_show", mSource);
        // Paired with the duration computed in onPause.
        mStartTime = System.currentTimeMillis();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        CommunityLogUtil.endUse();
        // For example, resumed at 1000 ms and paused at 4500 ms gives 3500 ms.
        long during = System.currentTimeMillis() - mStartTime;
        Stats.doCommunityStatistics("new_post", "new_post_exsit", mSource);
        Stats.doTimingCommunityStatistics("new_post", during, mSource);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * Finishes at once only when title, content, image and audio are all empty; any of them
     * present asks for confirmation first, so a draft is not lost by accident. The text is not
     * trimmed here, so a title of only spaces still counts as content.
     */
    private void handleBackPressed() {
        // 先检查字段中的数据内容是否为空
        File imagePath = mPostView.getImage();
        File audioPath = mPostView.getAudio();
        String title = mPostView.getTitle();
        String content = mPostView.getContent();
        // 如果都为空
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && imagePath == null && audioPath == null) {
            // 隐藏软键盘
            PublishUtils.hideSoftInputMethod(this, getWindow().getDecorView());
            finish();
        } else {
            // 如果有数据，弹出提示框，询问是否退出
            final Dialog dialog = showCancelDialog();
            dialog.show();
        }
    }

    /**
     * Builds, but does not show, a dialog with a custom title and message; confirming hides the
     * keyboard and finishes, cancelling only closes the dialog and keeps the draft.
     */
    private Dialog showCancelDialog() {
        View editWrapper = LayoutInflater.from(this).inflate(R.layout.community_dialog_posts_cancel_tips, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        TextView title = (TextView) editWrapper.findViewById(R.id.title);
        TextView msg = (TextView) editWrapper.findViewById(R.id.msg);
        title.setText(getString(R.string.community_post_edit_drop_title));
        msg.setText(getString(R.string.community_post_edit_drop_tips));
        mBuilder.setView(editWrapper);
        mBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 隐藏软键盘
                PublishUtils.hideSoftInputMethod(CommunityPostActivity.this, getWindow().getDecorView());
                finish();
            }
        });
        mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = mBuilder.create();
        return dialog;
    }

    @Override
    protected int layoutId() {
        //region Non-javadoc
        /* (non-Javadoc)
         * @see com.youdao.community.activity.base.BigBangBaseActivity#layoutId()
         */
        //endregion
        return R.layout.activity_community_post;
    }

    /**
     * Writes the keys that onReadIntent reads back; the two upload URLs are stored too, under
     * imageUrl and audioUrl.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存字段信息
        outState.putString("image_temp", mImageTemp.getAbsolutePath());
        outState.putString("image_save", mImageSave.getAbsolutePath());
        outState.putString("channel", mChannel);
        // 保存图片上传结果
        outState.putString("imageUrl", mUploadedImageUrl);
        outState.putString("audioUrl", mUploadedAudioUrl);
        outState.putString("url", mUrl);
        outState.putString("requestTag", mRequestTag);
        outState.putString("source", mSource);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPhotoTake() {
        // The camera writes the full photo to the temporary file, and onActivityResult then crops
        // it into the save file.
        PublishUtils.takePhoto(this, Uri.fromFile(mImageTemp), REQUEST_CAMARA);
    }

    @Override
    public void onImageSelect() {
        PublishUtils.selectImage(this, REQUEST_GALLERY);

    }

    /**
     * Clears the cached URL as well as the view, so a later image is uploaded again instead of
     * reusing the old one.
     */
    @Override
    public void onImageCancel() {
        // 清除上次上传的图片地址
        mUploadedImageUrl = null;
        mPostView.setImage(null);
    }

    @Override
    public void onAudioDelete() {
        // Dropping the cached URL means a recording added later is uploaded rather than the
        // removed one being sent.
        mUploadedAudioUrl = null;
    }

    @Override
    public void onRecordStart() {
        // A new recording replaces the one uploaded before.
        mUploadedAudioUrl = null;
    }

    @Override
    public void onRecordStop() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera, gallery or crop screens return another code and leave the draft
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMARA:
                    if (PublishUtils.isExternalStorageWriteable()) {
                        // Cropping reads the camera's temp file and writes to the save file;
                        // without writable external storage only an error toast is shown.
                        PublishUtils.cropImage(this, mImageTemp.getAbsolutePath(), mImageSave.getAbsolutePath(),
                            REQUEST_CROP);
                    } else {
                        Toast.makeText(this, R.string.external_storage_err, Toast.LENGTH_LONG).show();
                    }
                    break;
                case REQUEST_GALLERY:
                    if (data.getData() != null) {
                        // The gallery hands back a content URI instead of a file, so the crop
                        // reads from that URI; a result without data is ignored.
                        PublishUtils.cropImage(this, data.getData(), mImageSave.getAbsolutePath(), REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP:
                    // A new crop overwrites the save file, so the previous upload URL no longer
                    // matches and is cleared before the image is shown.
                    mUploadedImageUrl = null;
                    mPostView.setImage(mImageSave);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Validates the draft and starts the upload task. The waiting dialog is shown first and is
     * dismissed at the end only when validation fails; when the task starts, its onPostExecute
     * dismisses it instead.
     */
    private void doPost() {
        // 确约一下是否已经在发状态
        if (mPostTask != null) {
            // A send already in progress is ignored.
            return;
        }

        // 显示等待框
        showWaitingDialog(getString(R.string.sending_posts));

        // 抽取数据内容
        File imagePath = mPostView.getImage();
        File audioPath = mPostView.getAudio();
        String title = mPostView.getTitle().trim();
        String content = mPostView.getContent().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(CommunityPostActivity.this, getString(R.string.community_post_no_title), Toast.LENGTH_SHORT)
                .show();
        } else if (imagePath == null && audioPath == null && TextUtils.isEmpty(content)) {
            Toast.makeText(CommunityPostActivity.this, getString(R.string.community_post_content_empty),
                Toast.LENGTH_SHORT).show();
        } else {
            // Title and content are passed trimmed, so the server never gets leading or trailing
            // blanks; a post needs a title plus at least one of text, image or audio.
            mPostTask = new PostTask(mChannel, imagePath, audioPath, title, content);
            mPostTask.execute();
            return;
        }

        // Reached only after a validation toast.
        dismissWaitingDialog();
    }

    private Dialog mWaitingDialog;

    /**
     * Shows a non-cancelable dialog with a transparent window background so only the waiting
     * layout is visible.
     */
    private void showWaitingDialog(String tips) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this).setCancelable(false);
        mWaitingDialog = mBuilder.create();
        mWaitingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mWaitingDialog.show();
        // Set after show so it replaces the content the alert dialog installs when first shown;
        // the message view is looked up only after that.
        mWaitingDialog.setContentView(R.layout.dialog_waiting);
        TextView mMessaegView = (TextView) mWaitingDialog.findViewById(R.id.text_view_message);
        mMessaegView.setText(tips);

    }

    private void dismissWaitingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Launches the screen for a result; the three extras are read back by onReadIntent, and on
     * success the caller receives the post id under POST_ID.
     */
    public static void callMeForResult(Activity activity, String url, String channel, String source, int requestCode) {
        Intent intent = new Intent(activity, CommunityPostActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("url", url);
        intent.putExtra("source", source);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Runs the three uploads in order on a background thread and returns one status code;
     * onPostExecute turns that code into a toast and, on success, finishes the activity.
     */
    class PostTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Zero means success; negative values are local statuses, and CONTENT_UPLOAD_TOO_FREQUENT
         * through COMM_POST_TOO_MANY_ONE_DAY mirror server error codes 2 to 5.
         */
        private static final int SUCCESS = 0;
        private static final int AUDIO_UPLOAD_FAIL = -1;
        private static final int IMAGE_UPLOAD_FAIL = -2;
        private static final int CONTENT_UPLOAD_FAIL = -3;
        private static final int CONTENT_UPLOAD_TOO_FREQUENT = -4;//服务器返回2，发问太快
        private static final int CONTENT_UPLOAD_DUPLICATE = -5;//服务器返回3，重复内容
        private static final int CONTENT_UPLOAD_FORBIDDEN = -6;//服务器返回4，禁止发问
        private static final int COMM_POST_TOO_MANY_ONE_DAY = -7;//服务器返回5，一天发问太多
        private static final int NETWORK_ERROR = -10;

        private String channel;
        private File localImagePath;
        private File localAudioPath;
        private String title;
        private String content;

        public PostTask(String channel, File imagePath, File audioPath, String title, String content) {
            this.channel = channel;
            this.localImagePath = imagePath;
            this.localAudioPath = audioPath;
            this.title = title;
            this.content = content;
        }

        /**
         * Any step that fails returns right away, so the content is never posted without its
         * media; URLs from steps that already succeeded stay cached for the next try.
         */
        @Override
        public Integer doInBackground(Void... params) {
            // 如果有图片，上传图片
            if (localImagePath != null && TextUtils.isEmpty(mUploadedImageUrl)) {
                // Uploads only when an image is attached and no URL is cached yet; an empty
                // returned URL counts as failure.
                try {
                    String uploadedimageUrl = UploadUtils.uploadImage(getRequestQueue(), localImagePath, mRequestTag);
                    if (TextUtils.isEmpty(uploadedimageUrl)) {
                        return IMAGE_UPLOAD_FAIL;
                    } else {
                        mUploadedImageUrl = uploadedimageUrl;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Upload image fail..., msg = " + e.toString());
                    // Volley failures come wrapped, so the cause is checked: a network or
                    // no-connection cause gives NETWORK_ERROR, anything else the image failure
                    // code.
                    Throwable cause = e.getCause();
                    return (cause instanceof NetworkError || cause instanceof NoConnectionError) ? NETWORK_ERROR :
                        IMAGE_UPLOAD_FAIL;
                }
            }

            // Upload audio data
            if (localAudioPath != null && TextUtils.isEmpty(mUploadedAudioUrl)) {
                try {
                    // Same rules as the image step: skipped when already cached, empty URL is
                    // failure, network causes become NETWORK_ERROR.
                    String uploadAudioUrl = UploadUtils.uploadAudio(CommunityPostActivity.this, getRequestQueue(),
                        localAudioPath);
                    if (TextUtils.isEmpty(uploadAudioUrl)) {
                        return AUDIO_UPLOAD_FAIL;
                    } else {
                        mUploadedAudioUrl = uploadAudioUrl;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Upload audio fail..., msg = " + e.toString());
                    Throwable cause = e.getCause();
                    return (cause instanceof NetworkError || cause instanceof NoConnectionError) ? NETWORK_ERROR :
                        AUDIO_UPLOAD_FAIL;
                }
            }

            // 上传图片与文本内容
            Map<String, String> finalContent = buildContent(channel, mUploadedImageUrl, mUploadedAudioUrl, mPostView.getAudioLength(), title, content);
            try {
                // An empty url extra falls back to a built-in default address.
                String url = TextUtils.isEmpty(mUrl) ? "http://community.example/wenda/action/addpost" : mUrl;
                String response = UploadUtils.uploadContent(getRequestQueue(), url, finalContent, null);
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing error field reads as -1, which, like any value other than 0 to
                        // 5, falls through to CONTENT_UPLOAD_FAIL below.
                        int result = json.optInt("error", -1);
                        if (result == SUCCESS) {
                            String id = json.optString("id");
                            Intent intent = new Intent();
                            intent.putExtra(POST_ID, id);
                            CommunityPostActivity.this.setResult(RESULT_OK, intent);
                            if (localImagePath != null) {
                                // The local media files are removed only after the server accepts
                                // the post, so a failed attempt can still retry with them.
                                localImagePath.delete();
                            }
                            if (localAudioPath != null) {
                                localAudioPath.delete();
                            }
                            return SUCCESS;
                        } else if (result == 1) {//上传post失败
                            return CONTENT_UPLOAD_FAIL;
                        } else if (result == 2) {//服务器返回结果2 ，说发问太快了

                            return CONTENT_UPLOAD_TOO_FREQUENT;
                        } else if (result == 3) {
                            //服务器返回结果3，说内容重复，太雷同了
                            return CONTENT_UPLOAD_DUPLICATE;
                        } else if (result == 4) {
                            //服务器返回结果4，禁止发问
                            return CONTENT_UPLOAD_FORBIDDEN;
                        } else if (result == 5) {
                            //服务器返回结果5，一天发问太多
                            return COMM_POST_TOO_MANY_ONE_DAY;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for a null response, unparsable JSON or an unknown error value.
                return CONTENT_UPLOAD_FAIL;
            } catch (Exception e) {
                Log.w(TAG, "Upload content fail..., msg = " + e.toString());
                Throwable cause = e.getCause();
                // The same cause check as the media uploads decides between NETWORK_ERROR and a
                // plain content failure.
                return (cause instanceof NetworkError || cause instanceof NoConnectionError) ? NETWORK_ERROR :
                    CONTENT_UPLOAD_FAIL;
            }
        }

        /**
         * Picks a toast per status; duplicate content shares the generic failure text. The final
         * branch handles SUCCESS, logs the post style, channel, audio length and source, and
         * finishes so the result set earlier reaches the caller.
         */
        @Override
        public void onPostExecute(Integer result) {
            if (result == null) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_post_failure), Toast.LENGTH_SHORT)
                    .show();
                // 直接弹出一个toast
            } else if (result == NETWORK_ERROR) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_network_error), Toast.LENGTH_SHORT)
                    .show();
                //提示网络错误，重试
            } else if (result == AUDIO_UPLOAD_FAIL) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_upload_audio_failure),
                    Toast.LENGTH_SHORT).show();
                //音频上传失败，请重试
            } else if (result == IMAGE_UPLOAD_FAIL) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_upload_img_failure),
                    Toast.LENGTH_SHORT).show();
                //图片上传失败，请重试
            } else if (result == CONTENT_UPLOAD_FAIL) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_post_failure), Toast.LENGTH_SHORT)
                    .show();
                //服务器返回1，上传post失败
            } else if (result == CONTENT_UPLOAD_TOO_FREQUENT) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_post_frequent), Toast.LENGTH_SHORT)
                    .show();
                //服务器返回结果2 ，说发问太快了
            } else if (result == CONTENT_UPLOAD_DUPLICATE) {
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_post_failure), Toast.LENGTH_SHORT)
                    .show();
                //服务器返回结果3，内容重复
            } else if (result == CONTENT_UPLOAD_FORBIDDEN) {
                //服务器返回结果4，禁止发问
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_forbidden), Toast.LENGTH_SHORT)
                    .show();
            } else if (result == COMM_POST_TOO_MANY_ONE_DAY) {
                //服务器返回结果5，一天发问太多
                Toast.makeText(CommunityPostActivity.this, getString(R.string.comm_post_too_many_one_day),
                    Toast.LENGTH_SHORT).show();
            } else {
                //成功
                Stats.doCommunityStatistics("new_post", "comm_post_publish",
                    CommunityLogUtil.getPostStyle(localImagePath, localAudioPath, content), mChannel,
                    String.valueOf(mPostView.getAudioLength()), mSource);
                Toast
                    .makeText(CommunityPostActivity.this, getString(R.string.community_post_send_success),
                        Toast.LENGTH_SHORT).show();
                CommunityPostActivity.this.finish();
            }

            // Cleared in every branch so the user can send again after a failure, and the waiting
            // dialog from doPost is closed.
            mPostTask = null;
            dismissWaitingDialog();
        }

        @Override
        public void onCancelled() {
            // Also clears the guard on cancellation so a later send is not blocked.
            mPostTask = null;
            super.onCancelled();
        }

        /**
         * Builds the form fields as HTML fragments. For content "a\nb" and image URL u the content
         * becomes a<br/>b<br/><img src="u"/>; with audio URL v of length 12 it also gets
         * <br/><audio src="v" data-length="12"/>. Newlines in the title also become <br/>.
         */
        private HashMap<String, String> buildContent(String channel, String imageUrl, String audioUrl, long audioLength, String title,
            String content) {
            StringBuilder builder = new StringBuilder();

            HashMap<String, String> result = new HashMap<String, String>();

            // 换行文字
            builder.append(content.replace("\n", "<br/>"));

            // 构建图片的HTML
            if (!TextUtils.isEmpty(imageUrl)) {
                // Media are placed after the text, each on its own line, and only when their URL
                // is non-empty.
                builder.append("<br/>");
                builder.append("<img src=\"").append(imageUrl).append("\"").append("/>");
            }
            if (!TextUtils.isEmpty(audioUrl)) {
                builder.append("<br/>");
                builder.append("<audio src=\"")
                    .append(audioUrl)
                    .append("\"")
                    .append(" data-length=\"")
                    .append(audioLength)
                    .append("\"")
                    .append("/>");
            }
            result.put("title", title.replace("\n", "<br/>"));
            result.put("channel", channel);
            result.put("content", builder.toString());
            return result;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending requests carrying this screen's tag once the activity is gone.
        getRequestQueue().cancelAll(mRequestTag);
    }

    public static final String TAG = "CommunityPostActivity";

    /**
     * Gson model for a token response: code starts at -200 until parsed, and data holds bucket,
     * expiry, object key and token.
     */
    public static class NosToken {
        public int code = -200;
        public String msg;
        public Data data;

        public static class Data {
            /**
             * These three keys are capitalised in the JSON, so they are mapped to the lower-case
             * Java fields by annotation; token matches by name.
             */
            @SerializedName("Bucket")
            public String bucket;
            @SerializedName("Expire")
            public long expire;
            @SerializedName("Object")
            public String object;
            public String token;
        }
    }

}
