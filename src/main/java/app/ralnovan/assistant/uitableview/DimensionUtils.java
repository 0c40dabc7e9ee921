package app.ralnovan.assistant.uitableview;

import android.content.Context;

public class DimensionUtils {

    private DimensionUtils() {
    }

    public static int dp2px(Context context, int dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }
}
