/*
 * Shows a room's chat feed as a bottom-aligned list whose height is capped at a quarter of the
 * screen. Each show call builds a RoomMsgItem on a lazily created single-thread executor: a styled
 * string with a blank leading prefix, a type code that picks the row layout, and avatar-image
 * data. postMsgItem posts the item as a MsgListChangeData on the default EventBus.
 * onCallNotifyAdapter, delivered on the main thread only while register() is in effect, trims the
 * backing list, pins the list height, appends the item and scrolls. stopped, set by unregister(),
 * makes every show method return at once, and the listener receives row clicks and the height in
 * use.
 */
package com.bratetix.onetwo.widget.view.roommsg;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratetix.live.entity.AlertInfo;
import com.bratetix.live.entity.ByeInfo;
import com.bratetix.live.entity.HBFInfo;
import com.bratetix.live.entity.PublicMsg;
import com.bratetix.live.entity.SANInfo;
import com.bratetix.live.entity.SFMInfo;
import com.bratetix.live.entity.SGGInfo;
import com.bratetix.live.entity.SKKInfo;
import com.bratetix.live.entity.SYSInfo;
import com.bratetix.live.entity.WelcomInfo;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.ImageLoader;
import com.bratetix.onetwo.application.base.App;
import com.bratetix.onetwo.application.base.BaseAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.shop.Gift;
import com.bratetix.onetwo.widget.view.LevelView;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.recyclerview.LinearLayoutManager;
import lib.util.DisplayUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomMsgRL extends RelativeLayout {
    private String roomUserId;
    /**
     * Gate checked first by every show method; register() clears it and unregister() sets it.
     */
    private boolean stopped = false;

    private RoomMsgListener listener;
    private int maxHeight;
    private RelativeLayout.LayoutParams listParams;
    private MyRecyclerView recyclerView;
    private ArrayList<RoomMsgItem> msgList;
    private RoomMsgAdapter msgAdapter;
    /**
     * Trim threshold used in onCallNotifyAdapter; trimming runs before the append, so the list
     * settles at 21 items.
     */
    private int maxMsgCount = 20;
    /**
     * Serves two purposes: how many earlier items the heart check scans, and the item count past
     * which the list height is pinned.
     */
    private int recentCheckCount = 8;
    /**
     * Written by the scroll listener on the main thread; it stops new items from yanking the list
     * while the user is dragging or flinging.
     */
    private boolean autoScroll = true;
    private ExecutorService executor;


    public RoomMsgRL(Context context) {
        super(context);
        init();
    }

    public RoomMsgRL(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public RoomMsgRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RoomMsgRL(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    /**
     * Builds the list in code instead of from XML; the right margin leaves 25dp free at the end of
     * each row.
     */
    private void init() {
        recyclerView = new MyRecyclerView(getContext());
        listParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listParams.rightMargin = DisplayUtil.dpToPx(25.0F, getContext());
        listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(recyclerView);
        recyclerView.setLayoutParams(listParams);
        setupRecyclerView();


        // The cap is set before any listener can exist, so the first onUseHeightChanged only comes
        // from a later setMaxHeight call.
        int h4 = (int) (DisplayUtil.getScreenHeight(getContext()) / 4.0f);
        setMaxHeight(h4);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Auto-scroll is re-enabled only once scrolling settles; dragging or settling
                // turns it off.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoScroll = true;
                } else {
                    autoScroll = false;
                }
            }
        });
    }

    private void setupRecyclerView() {
        msgList = new ArrayList<>();
        msgAdapter = new RoomMsgAdapter(getContext(), msgList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(msgAdapter);
        // With no item animator, the inserts and removals from onCallNotifyAdapter apply instantly
        // rather than animating.
        recyclerView.setItemAnimator(null);
    }

    /**
     * Gift catalogue loaded once on the executor thread by showGiftMsg and then kept for the life
     * of this view.
     */
    private ArrayList<Gift> giftList;

    // 所有信息都要从这里同步处理，发送出去
    private void postMsgItem(RoomMsgItem item) {
        // Runs on the executor thread. A suppressed heart message still posts an event, with a
        // null item, so the receiver still trims and resizes.
        MsgListChangeData ms = new MsgListChangeData();
        boolean canShow = true;
        // A heart (type 3) is dropped if the same user already has a heart among the last
        // recentCheckCount + 1 items; with 20 items the scan covers indexes 11 to 19.
        if (item.type == 3) {
            // 判断心是否连刷
            int start = msgList.size() - 1 - recentCheckCount;
            if (start < 0) {
                start = 0;
            }
            int end = msgList.size() - 1;
            // msgList is read here off the main thread while the main thread may be changing it;
            // any exception just ends the scan and lets the heart through.
            for (int i = start; i <= end; i++) {
                try {
                    RoomMsgItem roomMsgItem = msgList.get(i);
                    if (roomMsgItem.type == 3 && roomMsgItem.userid.equals(item.userid)) {
                        canShow = false;
                        break;
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }
        if (canShow) {
            ms.roomMsgItem = item;
        }
        // Every RoomMsgRL registered on the default bus receives this event, not only the instance
        // that built it.
        EventBus.getDefault().post(ms);
    }

    /**
     * Reports the cap plus the current bottom margin, the same sum getMsgTop returns.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        if (listener != null) {
            listener.onUseHeightChanged(maxHeight + listParams.bottomMargin);
        }
    }

    public int getMsgTop() {
        return maxHeight + listParams.bottomMargin;
    }

    /**
     * Changes only the list's margin; the listener is not told about the new used height.
     */
    public void setMarginBottom(int b) {
        listParams.bottomMargin = b;
        recyclerView.setLayoutParams(listParams);
    }

    /**
     * findViewById returns null for ids missing from the inflated layout, which is why
     * bindMsgHolder null-checks each optional view.
     */
    private class MsgViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public LevelView levelView;
        public ImageView costumImage;
        public ImageView anchorIcon;

        public MsgViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            costumImage = (ImageView) itemView.findViewById(R.id.iv_costum);
            anchorIcon = (ImageView) itemView.findViewById(R.id.iv_anchor);
            levelView = (LevelView) itemView.findViewById(R.id.levelView);
        }
    }

    private class RoomMsgAdapter extends BaseAdapter {

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMsgHolder((MsgViewHolder) holder, position);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return newViewHolder(parent, view, viewType);
        }

        public RoomMsgAdapter(Context context, ArrayList<RoomMsgItem> list) {
            super(context, list);
        }

        /**
         * A null entry is treated as type 0, so it uses the public-message layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (getItem(position) == null) {
                return 0;
            }
            return ((RoomMsgItem) getItem(position)).type;
        }

        /**
         * Types 0, 4 and 7 share the public layout, 3 uses the heart layout, and 1 and 2 the
         * system layout; any other type returns a null view.
         */
        @Override
        public View createItemView(ViewGroup parent, int type) {
            View view = null;
            switch (type) {
                case 0:
                case 4:
                case 7:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_pub, parent, false);
                    break;
                case 3:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_skk, parent, false);
                    break;
                case 1:
                case 2:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_room_msg_sys, parent, false);
                    break;
            }
            return view;
        }

        protected MsgViewHolder newViewHolder(ViewGroup parent, View view, int viewType) {
            return new MsgViewHolder(view);
        }


        /**
         * Rows are rebuilt on each bind from item fields only, since holders are recycled between
         * items of the same type.
         */
        protected void bindMsgHolder(MsgViewHolder holder, int realPosition) {
            RoomMsgItem item = (RoomMsgItem) getItem(realPosition);
            if (holder.costumImage != null) {
                // 存在头像 控件
                //显示 头像
                if (TextUtils.isEmpty(item.costumImg)) {
                    // No image path, or a width ratio below 0.1, hides the image; buildPrefix uses
                    // the same rule so the text prefix matches.
                    holder.costumImage.setVisibility(GONE);
                } else if (item.costumImgh < 0.1) {
                    holder.costumImage.setVisibility(GONE);
                } else {
                    // costumImgh is a width-to-height ratio: a 40px-high view with ratio 2.5
                    // becomes 100px wide.
                    float imgw = item.costumImgh * holder.costumImage.getLayoutParams().height;
                    holder.costumImage.getLayoutParams().width = (int) imgw;
                    ImageLoader.loadOriginal(getContext(), holder.costumImage, ApiUrls.getImageUrl(item.costumImg));
                    holder.costumImage.setVisibility(VISIBLE);
                }
            }

            if (holder.anchorIcon != null) {
                // 存在主播 控件
                if (roomUserId.equals(item.userid)) {
                    // Rows from the room's own user get the anchor icon; this relies on
                    // setRoomUerId having been called, because equals is called on roomUserId.
                    holder.anchorIcon.setVisibility(View.VISIBLE);  // 主播
                } else {
                    holder.anchorIcon.setVisibility(View.GONE);
                }
            }

            if (holder.levelView != null) {
                holder.levelView.setLevel(item.level);
            }

            holder.contentView.setText(item.content);

            switch (item.type) {
                case 0:
                case 7:
                case 3:
                case 4:
                    // Only user-originated types (public, heart, gift, welcome) become clickable;
                    // listeners come from the per-user cache.
                    holder.itemView.setOnClickListener(getClickListener(item.userid));
                    break;
            }

        }

    }


    public void setRoomUerId(String roomId) {
        this.roomUserId = roomId;
    }

    /**
     * Type 7 row: the nickname is coloured, and when a car is present the car name gets a second
     * colour.
     */
    public void showWelcome(WelcomInfo welcomInfo) {
        if (stopped) {
            return;
        }
        // The single-thread executor is created lazily on the caller's thread; its one worker
        // builds items strictly in submission order.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String costumImg = "";
                float imgh = 0f;

                // The height ratio is parsed only when an image is set; non-numeric text throws
                // inside the task, and submit captures the exception, so that message is silently
                // not posted.
                if (!TextUtils.isEmpty(welcomInfo.getImg())) {
                    costumImg = welcomInfo.getImg();
                    String imgh2 = welcomInfo.getImgh();
                    imgh = Float.valueOf(imgh2);
                }
                String nickName = welcomInfo.getUserinfo().getNickname();
                String userId = welcomInfo.getUserinfo().getUserid();
                String level = String.valueOf(welcomInfo.getUserinfo().getRichlevel());
                String car = "";
                RoomMsgItem item = new RoomMsgItem();
                item.type = 7;
                item.costumImg = costumImg;
                item.costumImgh = imgh;
                item.level = level;
                item.userid = userId;
                WelcomInfo.Car carinfo = welcomInfo.getCar();
                if (carinfo != null) {
                    car = carinfo.getGiftname();
                }
                SpannableString spannableString = null;
                String mark = "欢迎 ";
                if (TextUtils.isEmpty(car)) {
                    mark += nickName + " 进入房间";
                    String pf = buildPrefix(item);
                    mark = pf + mark;
                    spannableString = new SpannableString(mark);
                    // The nickname span starts after the prefix and "欢迎 " (3 chars): a 3-space
                    // prefix and "Amy" colour indexes 6 to 9.
                    spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_1)), pf.length() + "欢迎 ".length(), pf.length() + "欢迎 ".length() + nickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    mark += nickName + " 乘坐 ";
                    mark += car + " 进入房间";
                    String pf = buildPrefix(item);
                    mark = pf + mark;
                    spannableString = new SpannableString(mark);
                    spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_1)), pf.length() + "欢迎 ".length(), pf.length() + "欢迎 ".length() + nickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // The car span starts after the nickname plus " 乘坐 ", which is 4 chars.
                    spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_2)), pf.length() + "欢迎 ".length() + nickName.length() + " 乘坐 ".length(), pf.length() + "欢迎 ".length() + nickName.length() + " 乘坐 ".length() + car.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                item.content = spannableString;
                postMsgItem(item);
            }
        });

    }

    public void showBye(ByeInfo byeInfo) {
        if (stopped) {
            return;
        }
    }


    public void showPublicMsg(PublicMsg msgInfo) {
        if (stopped) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String costumImg = "";
                float imgh = 0;
                if (!TextUtils.isEmpty(msgInfo.getImg())) {
                    costumImg = msgInfo.getImg();
                    String imgh2 = msgInfo.getImgh();
                    imgh = Float.valueOf(imgh2);
                }
                String user = msgInfo.getFromname();
                String userId = msgInfo.getFromid();
                String level = msgInfo.getFromlevel();
                RoomMsgItem item = new RoomMsgItem();
                item.type = 0;
                item.costumImg = costumImg;
                item.costumImgh = imgh;
                item.level = level;
                item.userid = userId;
                String pf = buildPrefix(item);
                String content = "";
                if (!"ALL".equals(msgInfo.getToname())) {
                    content = "@" + msgInfo.getToname() + " ";
                }
                content = pf + user + "：" + content + msgInfo.getContent();
                SpannableString spannableString = new SpannableString(content);


                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_3)), pf.length(), pf.length() + user.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                item.content = spannableString;
                postMsgItem(item);
            }
        });

    }

    /**
     * Type 3 row: the literal placeholder "heart" is covered by an image span showing one of nine
     * heart drawables picked at random.
     */
    public void showHeartMsg(SKKInfo heartInfo) {
        if (stopped) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String costumImg = "";
                float imgh = 0;
                if (!TextUtils.isEmpty(heartInfo.getImg())) {
                    costumImg = heartInfo.getImg();
                    String imgh3 = heartInfo.getImgh();
                    imgh = Float.valueOf(imgh3);
                }
                String user = heartInfo.getName();
                String userId = heartInfo.getUserid();
                String level = heartInfo.getLevel();
                RoomMsgItem item = new RoomMsgItem();
                item.type = 3;
                item.costumImg = costumImg;
                item.costumImgh = imgh;
                item.level = level;
                item.userid = userId;


                Random random = new Random();
                String pf = buildPrefix(item);

                String tip = getResources().getString(R.string.ROOM_tip_23);
                String mark = pf + user + tip + "heart";
                SpannableString spannableString = new SpannableString(mark);

                int hearts[] = new int[]{R.drawable.heart0, R.drawable.heart1,
                        R.drawable.heart2,
                        R.drawable.heart3,
                        R.drawable.heart4,
                        R.drawable.heart5,
                        R.drawable.heart6,
                        R.drawable.heart7,
                        R.drawable.heart8};
                // nextInt(9) yields 0 to 8, matching the nine array entries.
                int s = random.nextInt(9);
                int r = hearts[s];
                HeightFitImageSpan heightFitImageSpan = new HeightFitImageSpan(getContext(), r);
                // The image span covers exactly the 5 placeholder characters, so they are drawn as
                // the heart instead of as text.
                spannableString.setSpan(heightFitImageSpan, pf.length() + user.length() + tip.length(), pf.length() + user.length() + tip.length() + "heart".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int color = getContext().getResources().getColor(R.color.room_message_3);
                spannableString.setSpan(new ForegroundColorSpan(color), pf.length(), pf.length() + user.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                item.content = spannableString;
                postMsgItem(item);
            }
        });

    }

    /**
     * Type 4 row: the gift name is resolved from the cached catalogue by id, and sender, recipient
     * and gift name are coloured.
     */
    public void showGiftMsg(SGGInfo giftInfo) {
        if (stopped) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // 从 本地加载 礼物数据
                if (giftList == null) {
                    // Read only on the executor thread, so the load happens at most once per view
                    // and never on the UI thread.
                    giftList = App.getApp().getGiftListFromPreference();
                }
                // On a match the incoming info object itself is changed; with no match it keeps
                // whatever gift name it arrived with.
                for (Gift g : giftList) {
                    if (g.id.equals(giftInfo.getGiftid())) {
                        giftInfo.setGiftname(g.name);
                        break;
                    }
                }
                String costumImg = "";
                float imgh = 0;
                if (!TextUtils.isEmpty(giftInfo.getImg())) {
                    costumImg = giftInfo.getImg();
                    String imgh2 = giftInfo.getImgh();
                    imgh = Float.valueOf(imgh2);
                }
                SGGInfo giftMsg = giftInfo;
                String user = giftMsg.getFromname();
                String userId = giftMsg.getFromid();
                String level = giftMsg.getFromlevel();
                RoomMsgItem item = new RoomMsgItem();
                item.type = 4;
                item.costumImg = costumImg;
                item.costumImgh = imgh;
                item.level = level;
                item.userid = userId;
                String pf = buildPrefix(item);
                // Example: "Amy送了Bob3个Rose" after the prefix.
                String mark = pf + user + "送了" + giftMsg.getToname() + giftMsg.getGiftcount() + "个" + giftMsg.getGiftname();
                SpannableString spannableString = new SpannableString(mark);
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_1)), pf.length(), pf.length() + user.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_1)), pf.length() + user.length() + "送了".length(), pf.length() + user.length() + "送了".length() + giftMsg.getToname().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The last span runs from after the count and "个" to the end, covering just the
                // gift name.
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_2)), pf.length() + user.length() + "送了".length() + giftMsg.getToname().length() + giftMsg.getGiftcount().length() + "个".length(), mark.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                item.content = spannableString;
                postMsgItem(item);
            }
        });
    }

    /**
     * Type 1 row with the whole text in one colour; a ratio of 0 keeps any avatar view hidden.
     */
    public void showSysMsg(SYSInfo sysInfo) {
        if (stopped) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                SpannableString spannableString = new SpannableString(sysInfo.getMsg());
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_6)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                RoomMsgItem item = new RoomMsgItem();
                item.type = 1;
                item.content = spannableString;
                item.costumImgh = 0f;
                postMsgItem(item);
            }
        });
    }

    /**
     * System-style row (type 1) showing a fixed string resource.
     */
    public void showRoomTip21() {
        if (stopped) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String tip = getResources().getString(R.string.ROOM_tip_21);
                SpannableString spannableString = new SpannableString(tip);
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_6)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                RoomMsgItem item = new RoomMsgItem();
                item.type = 1;
                item.content = spannableString;
                item.costumImgh = 0f;
                postMsgItem(item);
            }
        });
    }

    /**
     * Same as showRoomTip21 with a different string resource.
     */
    public void showRoomTip22() {
        if (stopped) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String tip = getResources().getString(R.string.ROOM_tip_22);
                SpannableString spannableString = new SpannableString(tip);
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_6)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                RoomMsgItem item = new RoomMsgItem();
                item.type = 1;
                item.content = spannableString;
                item.costumImgh = 0f;
                postMsgItem(item);
            }
        });
    }

    /**
     * Type 2 row, styled like a system message but using its own colour.
     */
    public void showAlertMsg(AlertInfo alertInfo) {
        if (stopped) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                SpannableString spannableString = new SpannableString(alertInfo.getMsg());
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.room_message_7)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                RoomMsgItem item = new RoomMsgItem();
                item.type = 2;
                item.content = spannableString;
                item.costumImgh = 0f;
                postMsgItem(item);
            }
        });
    }


    public void showSfmMsg(SFMInfo sfmInfo) {
        if (stopped) {
            return;
        }
    }

    public void showSanMsg(SANInfo sanInfo) {
        if (stopped) {
            return;
        }
    }

    public void showHbfMsg(HBFInfo hbfInfo) {
        if (stopped) {
            return;
        }
    }


    /**
     * Pads the text with full-width ideographic spaces to leave room at the start of the row: one
     * space per unit of image ratio, plus 2.5 for the room's user and 2.5 always.
     */
    private String buildPrefix(RoomMsgItem roomMsgItem) {
        String prefix = "";
        float count = 0f;

        if (!TextUtils.isEmpty(roomMsgItem.costumImg)) {
            if (roomMsgItem.costumImgh < 0.1) {
            } else {
                count += roomMsgItem.costumImgh;
            }
        }
        if (roomUserId.equals(roomMsgItem.userid)) {
            count += 2.5;
        }

        count += 2.5;
        // Any fraction rounds up: ratio 2.0 gives 4.5 and so 5 spaces, ratio 1.2 for the room's
        // user gives 6.2 and so 7.
        for (int i = 0; i < count; i++) {
            prefix += "　";
        }
        return prefix;
    }

    /**
     * Events are delivered only between register and unregister; items posted while unregistered
     * are lost.
     */
    public void register() {
        EventBus.getDefault().register(this);
        stopped = false;
    }

    /**
     * Tasks already queued before this still run and post, but with no subscriber they go unheard.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
        stopped = true;
    }

    /**
     * shutdownNow drops tasks still queued and interrupts the running one; the executor field
     * keeps the shut-down instance.
     */
    public void destroy() {
        if (executor != null) {
            executor.shutdown();
            executor.shutdownNow();
        }
        clearClickListeners();
    }

    /**
     * Delivered on the main thread regardless of which thread posted, so list and adapter changes
     * happen only here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallNotifyAdapter(MsgListChangeData ms) {
        // Once the list holds more than 8 items or grows past the cap, its height is fixed at
        // maxHeight, only while it is still WRAP_CONTENT.
        if (msgList.size() > recentCheckCount ||
                recyclerView.getHeight() > maxHeight) {
            if (listParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                listParams.height = maxHeight;
                recyclerView.setLayoutParams(listParams);
            }
        }

        // Trimming happens before the append, e.g. 20 items, add gives 21, the next event trims to
        // 20 and adds back to 21.
        while (msgList.size() > maxMsgCount) {
            msgList.remove(0);
            msgAdapter.notifyItemRemoved(0);
        }

        if (ms.roomMsgItem != null) {
            // The listener cache is emptied on each insert, so it only holds listeners for rows
            // bound after the latest one.
            clearClickListeners();
            msgList.add(ms.roomMsgItem);
            msgAdapter.notifyItemInserted(msgList.size() - 1);
            // The new row is brought into view only while no scroll gesture is in progress.
            if (autoScroll) {
                recyclerView.scrollToPosition(msgList.size() - 1);
            }
        }
    }

    /**
     * User id to click listener, so rows from the same user share one instance.
     */
    private HashMap<String, UserClickListener> clickListeners;

    private UserClickListener getClickListener(String userId) {
        if (clickListeners == null) {
            clickListeners = new HashMap<>();
        }
        UserClickListener userClickListener = clickListeners.get(userId);
        if (userClickListener == null) {
            userClickListener = new UserClickListener(userId);
            clickListeners.put(userId, userClickListener);
        }
        return userClickListener;
    }

    private void clearClickListeners() {
        if (clickListeners != null) {
            clickListeners.clear();
        }
    }

    /**
     * Forwards a row click as the sender's user id; it does nothing while no listener is set.
     */
    private class UserClickListener implements OnClickListener {
        public String userId;

        public UserClickListener(String userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onUserClick(userId);
            }
        }
    }

    public void setListener(RoomMsgListener listener) {
        this.listener = listener;
    }

    public void setOffsetX(float offset) {
        recyclerView.setTranslationX(offset);
    }

    /**
     * ViewPropertyAnimator starts on its own on the next frame, with no explicit start call.
     */
    public void animateOffsetX(float offset, long duration) {
        recyclerView.animate().translationX(offset).setDuration(duration);
    }

    public void setOffsetY(float offset) {
        recyclerView.setTranslationY(offset);
        // Cancelling after setting stops any running Y animation from overwriting the value just
        // set.
        recyclerView.animate().cancel();
    }

    public void animateOffsetY(float offset,long duration) {
        recyclerView.animate().translationY(offset).setDuration(duration);
    }

    public interface RoomMsgListener {
        void onUserClick(String userid);

        /**
         * Receives the list cap plus its bottom margin, i.e. the vertical space the feed may take.
         */
        void onUseHeightChanged(int useHeight);
    }
}
