// Stand-in for the voice-indicator view library (com.samsung.voiceindicator), which is not served:
// a plain view that draws a circle sized by the level its IVoiceDataProvider gives.
package com.samsung.voiceindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IVoiceDataProvider provider;
    private VoiceIndicatorState state = VoiceIndicatorState.Idle;
    private float maxCircleSize = 1f;
    private long start = SystemClock.uptimeMillis();

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff1e88e5);
    }

    public void setVoiceDataProvider(IVoiceDataProvider provider) {
        this.provider = provider;
    }

    public void setMaxCircleSize(float size) {
        maxCircleSize = size;
    }

    public void goToState(VoiceIndicatorState state) {
        this.state = state;
        invalidate();
    }

    public VoiceIndicatorState getState() {
        return state;
    }

    public void onResume() {
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    public void onPause() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float level = (provider != null && state == VoiceIndicatorState.Recording)
                ? provider.getSample(SystemClock.uptimeMillis() - start) : 0f;
        float r = Math.min(getWidth(), getHeight()) / 4f * (1f + level * (maxCircleSize - 1f + 1f));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        if (state == VoiceIndicatorState.Recording) {
            postInvalidateDelayed(50);
        }
    }
}
