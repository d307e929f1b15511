package com.youdao.cropper;

public final class R {
    public static final class attr {
        public static final int aspectRatioX = 0x7f010037;
        public static final int aspectRatioY = 0x7f010038;
        /** <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         */
        public static final int fixAspectRatio = 0x7f010036;
        public static final int guidelines = 0x7f010035;
        public static final int imageResource = 0x7f010039;
    }
    public static final class color {
        public static final int bg_black = 0x7f0c000b;
        public static final int black_translucent = 0x7f0c000f;
        public static final int text_white = 0x7f0c007f;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080011;
        public static final int activity_vertical_margin = 0x7f080044;
    }
    public static final class drawable {
        public static final int ic_cropper_back = 0x7f0200ef;
        public static final int ic_cropper_rotate_right = 0x7f0200f0;
    }
    public static final class id {
        public static final int crop_revise = 0x7f0d01ad;
        public static final int crop_confirm = 0x7f0d01ae;
        public static final int rotate_right = 0x7f0d01af;
        public static final int ImageView_image = 0x7f0d01b0;
        public static final int CropOverlayView = 0x7f0d01b1;
        public static final int off = 0x7f0d001b;
        public static final int on = 0x7f0d001c;
        public static final int onTouch = 0x7f0d001d;
        public static final int footer = 0x7f0d0089;
        public static final int header = 0x7f0d0088;
        public static final int CropImageView = 0x7f0d008a;
        public static final int back = 0x7f0d006f;
    }
    public static final class layout {
        public static final int activity_cropper = 0x7f030020;
        public static final int crop_image_footer = 0x7f030053;
        public static final int crop_image_header = 0x7f030054;
        public static final int crop_image_view = 0x7f030055;
    }
    public static final class string {
        public static final int app_name = 0x7f06002b;
        public static final int cancel = 0x7f06002f;
        public static final int confirm = 0x7f060051;
        public static final int cropper_activity_title = 0x7f060054;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090004;
        public static final int AppTheme = 0x7f090085;
    }
    public static final class styleable {
        /** Attributes that can be used with a CropImageView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #CropImageView_aspectRatioX com.youdao.cropper:aspectRatioX}</code></td><td></td></tr>
         <tr><td><code>{@link #CropImageView_aspectRatioY com.youdao.cropper:aspectRatioY}</code></td><td></td></tr>
         <tr><td><code>{@link #CropImageView_fixAspectRatio com.youdao.cropper:fixAspectRatio}</code></td><td></td></tr>
         <tr><td><code>{@link #CropImageView_guidelines com.youdao.cropper:guidelines}</code></td><td></td></tr>
         <tr><td><code>{@link #CropImageView_imageResource com.youdao.cropper:imageResource}</code></td><td></td></tr>
         </table>
         @see #CropImageView_aspectRatioX
         @see #CropImageView_aspectRatioY
         @see #CropImageView_fixAspectRatio
         @see #CropImageView_guidelines
         @see #CropImageView_imageResource
         */
        public static final int[] CropImageView = {
                0x7f010035, 0x7f010036, 0x7f010037, 0x7f010038,
                0x7f010039
        };
        /**
         @attr name com.youdao.cropper:guidelines
         */
        public static final int CropImageView_guidelines = 0;
        /**
         @attr name com.youdao.cropper:aspectRatioX
         */
        public static final int CropImageView_aspectRatioX = 2;

        /**
         @attr name com.youdao.cropper:aspectRatioY
         */
        public static final int CropImageView_aspectRatioY = 3;

        /**
         @attr name com.youdao.cropper:imageResource
         */
        public static final int CropImageView_imageResource = 4;
        /**
          <p>May be a boolean value, such as "<code>true</code>" or
         * "<code>false</code>".
         @attr name com.youdao.cropper:fixAspectRatio
         */
        public static final int CropImageView_fixAspectRatio = 1;

    };
}
