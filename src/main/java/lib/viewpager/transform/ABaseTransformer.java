package lib.viewpager.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base for page transformers: each page is first reset to a plain, fully visible state, then
 * onTransform applies the effect for its position (0 = current page, -1 left, 1 right).
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationX(0);
        page.setTranslationY(0);
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(page, position);
    }
}
