package lib.viewpager.banner.adapter;

import android.view.View;

/**
 * Holds the views of one banner page, like RecyclerView.ViewHolder does for a list row.
 */
public class BaseBannerHolder {
    public final View itemView;

    public BaseBannerHolder(View itemView) {
        this.itemView = itemView;
    }
}
