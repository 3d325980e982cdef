/*
 * Stand-in for eightbitlab.com.blurview.BlurView (BlurView, not published to a registry reachable
 * here), for running the app under Robolectric here, which has no RenderScript to blur with. A
 * FrameLayout that keeps the blur set-up the app chains (root view, algorithm, radius, matrix flag)
 * and draws its children unblurred.
 */
package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eightbitlab.supportrenderscriptblur.SupportRenderScriptBlur;

public class BlurView extends FrameLayout {

    private ViewGroup rootView;
    private SupportRenderScriptBlur blurAlgorithm;
    private float blurRadius;
    private boolean hasFixedTransformationMatrix;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** rootView: the view whose content would be blurred behind this one. */
    public BlurView setupWith(ViewGroup rootView) {
        this.rootView = rootView;
        return this;
    }

    public BlurView setBlurAlgorithm(SupportRenderScriptBlur algorithm) {
        blurAlgorithm = algorithm;
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        blurRadius = radius;
        return this;
    }

    public BlurView setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        this.hasFixedTransformationMatrix = hasFixedTransformationMatrix;
        return this;
    }
}
