/*
 * Stand-in for AutoLabelUI's settings (com.dpizarro.autolabel.library), written for this project:
 * how an AutoLabelUI shows its labels. Resources are given by id; 0 keeps the platform's look.
 */
package com.dpizarro.autolabel.library;

public class AutoLabelUISettings {

    final int maxLabels;
    final boolean showCross;
    final boolean labelsClickables;
    final int textColor;
    final int textSize;
    final int backgroundRes;
    final int iconCross;

    private AutoLabelUISettings(Builder builder) {
        maxLabels = builder.maxLabels;
        showCross = builder.showCross;
        labelsClickables = builder.labelsClickables;
        textColor = builder.textColor;
        textSize = builder.textSize;
        backgroundRes = builder.backgroundRes;
        iconCross = builder.iconCross;
    }

    public static class Builder {

        private int maxLabels = Integer.MAX_VALUE;
        private boolean showCross;
        private boolean labelsClickables = true;
        private int textColor;
        private int textSize;
        private int backgroundRes;
        private int iconCross = android.R.drawable.ic_menu_close_clear_cancel;

        public Builder withMaxLabels(int maxLabels) {
            this.maxLabels = maxLabels;
            return this;
        }

        /**
         * Shows a cross on every label; without it, only labels added with one show it.
         */
        public Builder withShowCross(boolean showCross) {
            this.showCross = showCross;
            return this;
        }

        public Builder withLabelsClickables(boolean labelsClickables) {
            this.labelsClickables = labelsClickables;
            return this;
        }

        public Builder withTextColor(int colorRes) {
            textColor = colorRes;
            return this;
        }

        public Builder withTextSize(int dimenRes) {
            textSize = dimenRes;
            return this;
        }

        /**
         * The background of labels added with none of their own.
         */
        public Builder withBackgroundRes(int drawableRes) {
            backgroundRes = drawableRes;
            return this;
        }

        public Builder withIconCross(int drawableRes) {
            iconCross = drawableRes;
            return this;
        }

        public AutoLabelUISettings build() {
            return new AutoLabelUISettings(this);
        }
    }
}
