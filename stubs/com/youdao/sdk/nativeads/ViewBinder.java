/* Stand-in for the maker's ad SDK, which no registry serves: no ad is ever loaded here.
 * Which layout, and which views in it, an ad would be drawn into. */
package com.youdao.sdk.nativeads;

public class ViewBinder {

    final int layoutId;
    final int mainImageId;
    final int titleId;
    final int textId;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        mainImageId = builder.mainImageId;
        titleId = builder.titleId;
        textId = builder.textId;
    }

    public static class Builder {
        private final int layoutId;
        private int mainImageId;
        private int titleId;
        private int textId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
