/*
 * Opens the web help page in WebActivity and finishes from afterOnCreate. It also holds a grouped
 * question list. queryQuestions fetches w11/help/list, and fixQuestions flattens the reply into
 * QuestionItem rows with category names. Those rows go into mQuestions, the list that initList
 * gave to HelpGroupAdapter, so initList must run before a reply arrives. After every reply an
 * empty QuestionListData is passed to EventBus, and onListChage dismisses progress and refreshes
 * the adapter. Row taps open each question's url through cached ItemClickListeners.
 */
package com.bratetix.onetwo.module.setting.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bratetix.onetwo.R;
import com.bratetix.onetwo.api.HttpClient;
import com.bratetix.onetwo.application.base.BaseActivity;
import com.bratetix.onetwo.application.base.BaseGroupAdapter;
import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.setting.QuestionCate;
import com.bratetix.onetwo.pojo.setting.QuestionData;
import com.bratetix.onetwo.pojo.setting.QuestionListResponse;
import com.bratetix.onetwo.widget.activity.WebActivity;
import com.bratetix.onetwo.widget.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import lib.okhttp.simple.HttpCallback;
import lib.okhttp.simple.RequestParam;
import lib.recyclerview.LinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelpActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_feedback;

    private MyRecyclerView rv_questions;
    private HelpGroupAdapter adapter;
    /**
     * Maps a question id to its click listener. addItemListener creates the map on first use, and
     * only clearItemListener empties it.
     */
    private HashMap<String, ItemClickListener> mUserInfoListeners;

    /**
     * Shared with the adapter by reference, so refilling it in place (clear, then addAll) is what
     * changes the displayed rows.
     */
    private ArrayList<QuestionItem> mQuestions;

    /**
     * One empty instance reused for every reply. It carries no data; only its type matters to the
     * handler.
     */
    private QuestionListData questionListData = new QuestionListData();

    public static void startFrom(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onSetContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        Intent intent = new Intent();
        // Unlike the feedback page, this URL carries no token.
        intent.putExtra("url", ApiUrls.mainHostResolved + "zww/help.php?testwx=1&from=android");
        WebActivity.startFrom(this, intent);
        finish();
    }

    @Override
    protected void onFindView(Bundle savedInstanceState) {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_feedback = (TextView) findViewById(R.id.tv_feedback);

        rv_questions = (MyRecyclerView) findViewById(R.id.rv_questions);
    }

    @Override
    protected void onSetListener(Bundle savedInstanceState) {
        super.onSetListener(savedInstanceState);
        iv_back.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_feedback:
                // FeedBackActivity in turn forwards to the web feedback page.
                FeedBackActivity.startFrom(this);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initList() {
        mQuestions = new ArrayList<>();
        adapter = new HelpGroupAdapter(this, mQuestions);
        rv_questions.setLayoutManager(new LinearLayoutManager(this));
        rv_questions.setAdapter(adapter);
    }

    private void queryQuestions() {
        // The null is cast to RequestParam so the call resolves to that getAsync overload.
        HttpClient.getInstance().getAsync(ApiUrls.mainHostResolved + "w11/help/list?", (RequestParam) null, new HttpCallback() {

            @Override
            public void onFailure(Throwable e) {
                EventBus.getDefault().post(questionListData);
            }

            @Override
            public void onSuccess(String t) {
                try {
                    QuestionListResponse response = new Gson().fromJson(t, QuestionListResponse.class);
                    // With api_code "200", the old rows are cleared first, so an empty or missing
                    // data array leaves the list empty. Any other code keeps the previous rows.
                    // Parse exceptions are swallowed and fall through to the same notification
                    // below.
                    if (response.getApi_code().equals("200")) {
                        mQuestions.clear();
                        ArrayList<QuestionItem> fixedList = fixQuestions(response);
                        if (fixedList != null && fixedList.size() != 0) {
                            mQuestions.addAll(fixedList);
                        }
                    }
                } catch (Exception e) {
                }
                // Reached after both success and swallowed errors, just as the failure path does,
                // so every outcome ends in the same refresh step.
                EventBus.getDefault().post(questionListData);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListChage(QuestionListData listData) {
        // Marked for the main thread, so notifyDataSetChanged runs on the UI thread even though
        // the reply came through an HTTP callback.
        dismissProgress();
        adapter.notifyDataSetChanged();
    }

    /**
     * Always returns a new list, never null. The list is empty when the response is null or its
     * data is null or empty. A missing or empty cate list still yields rows, with typename left
     * null.
     */
    private ArrayList<QuestionItem> fixQuestions(QuestionListResponse response) {
        ArrayList<QuestionItem> fixedList = new ArrayList<>();
        if (response == null) {
            return fixedList;
        }
        ArrayList<QuestionData> data = response.data;
        ArrayList<QuestionCate> cate = response.cate;
        if (data == null || data.size() == 0) {
            return fixedList;
        }

        for (QuestionData item : data) {
            QuestionItem questionItem = new QuestionItem();
            questionItem.id = item.id;
            questionItem.title = item.title;
            questionItem.typeid=item.type;
            questionItem.url=item.url;


            // The first category whose cateid equals the item's type wins. For example, type "3"
            // against cate ids "1", "3", "3" takes the name of the first "3". If nothing matches,
            // typename stays null.
            if (cate != null && cate.size() != 0) {
                for (QuestionCate questionCate : cate) {
                    if (item.type.equals(questionCate.cateid)) {
                        questionItem.typename = questionCate.name;
                        break;
                    }
                }
            }
            fixedList.add(questionItem);
        }
        return fixedList;
    }

    /**
     * Group header rows use item_help_head with RebindViewHolder, which shows typename. Content
     * rows use item_help_content with AuthenticateViewHolder, which shows the title and carries
     * the click listener.
     */
    private class HelpGroupAdapter extends BaseGroupAdapter {

        public HelpGroupAdapter(Context context, ArrayList<QuestionItem> mAllDatas) {
            super(context, mAllDatas);
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_help_content, parent, false);
        }

        @Override
        public View createGroupItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_help_head, parent, false);
        }

        @Override
        public String getHeaderString(int position) {
            // Returns typeid, not typename, as the header string. The visible header text comes
            // from bindRebindHolder instead.
            QuestionItem item = (QuestionItem) getItem(position);
            return item.typeid;
        }

        @Override
        protected RecyclerView.ViewHolder createGroupHolder(ViewGroup parent, View view, int viewType) {
            return createRebindHolder(parent, view, viewType);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, View view, int viewType) {
            return createAuthenticateHolder(parent, view, viewType);
        }

        @Override
        public void bindGroupHolder(RecyclerView.ViewHolder holder, int position) {
            bindRebindHolder((RebindViewHolder) holder, position);
        }

        protected RebindViewHolder createRebindHolder(ViewGroup parent, View view, int viewType) {
            return new RebindViewHolder(view);
        }

        protected void bindRebindHolder(RebindViewHolder holder, int position) {
            QuestionItem item = (QuestionItem) getItem(position);
            holder.rebindText.setText(item.typename);
        }


        protected AuthenticateViewHolder createAuthenticateHolder(ViewGroup parent, View view, int viewType) {
            return new AuthenticateViewHolder(view);
        }

        @Override
        protected void afterBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAuthenticateHolder((AuthenticateViewHolder) holder, position);
        }

        protected void bindAuthenticateHolder(AuthenticateViewHolder holder, int position) {
            QuestionItem item = (QuestionItem) getItem(position);
            holder.authenticateText.setText(item.title);
            // The listener comes from the per-id cache, so rebinding a recycled view reuses one
            // instance per question id.
            holder.itemView.setOnClickListener(addItemListener(item.id, item));
        }

    }

    private class RebindViewHolder extends RecyclerView.ViewHolder {

        public TextView rebindText;

        public RebindViewHolder(View itemView) {
            super(itemView);
            rebindText = (TextView) itemView.findViewById(R.id.rebind_mobile_tv);
        }

    }


    private class AuthenticateViewHolder extends RecyclerView.ViewHolder {

        public TextView authenticateText;

        public AuthenticateViewHolder(View itemView) {
            super(itemView);
            authenticateText = (TextView) itemView.findViewById(R.id.feedback_authenticate_tv);
        }

    }

    /**
     * Returns the cached listener for key, or creates one for item. A later call with the same key
     * gets the first listener, which still holds the first item even if the item passed now
     * differs. Duplicate ids therefore open the same page until clearItemListener empties the map.
     */
    private ItemClickListener addItemListener(String key, QuestionItem item) {
        if (mUserInfoListeners == null) {
            mUserInfoListeners = new HashMap<>();
        }
        ItemClickListener listener = mUserInfoListeners.get(key);
        if (listener == null) {
            listener = new ItemClickListener(item);
            mUserInfoListeners.put(key, listener);
        }
        return listener;
    }

    private void clearItemListener() {
        if (mUserInfoListeners != null) {
            mUserInfoListeners.clear();
        }
    }


    /**
     * Opens the captured item in WebActivity, passing its url and title as the "url" and "title"
     * extras.
     */
    private class ItemClickListener implements View.OnClickListener {

        private QuestionItem item;

        public ItemClickListener(QuestionItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("url", item.url);
            intent.putExtra("title", item.title);
            WebActivity.startFrom(HelpActivity.this, intent);
        }
    }
}
