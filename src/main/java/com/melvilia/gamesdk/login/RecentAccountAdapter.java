/*
 * List adapter for recently used accounts. Each row shows either the username (login type 0) or
 * the mobile (any other type), in blue when it equals the selected name. Row taps and the row's
 * delete icon are reported to an AccountActionListener, and a delete is confirmed in a two-button
 * dialog first. The adapter keeps the caller's list reference and removes nothing itself.
 * resizeListView caps a list's height at four rows.
 */
package com.melvilia.gamesdk.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.AccountRecord;
import com.melvilia.gamesdk.core.util.DialogUtils;
import com.melvilia.gamesdk.core.util.ResourceHelper;

import java.util.List;

public class RecentAccountAdapter extends BaseAdapter{

    private AccountActionListener listener;
    /*全部数据*/
    private List<AccountRecord> accounts;
    private Context context;
    /**
     * 0 selects usernames for display; any other value selects mobile numbers.
     */
    private int loginType;
    private String selectedName;

    public RecentAccountAdapter(Context context, List<AccountRecord> accounts,int loginType) {
        this.loginType=loginType;
        this.context = context;
        this.accounts = accounts;
    }

    public AccountRecord getAccount(int position) {
        return accounts.get(position);
    }

    /**
     * Measures the first row with unconstrained specs. Four or fewer items wrap their content;
     * more items get four times one row's height, so six rows of 120 px give a 480 px list. With
     * no items, getView(0) fails on the empty list; the catch only prints it and the height stays
     * as it was.
     */
    public void resizeListView(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {
                View view = listAdapter.getView(0, null, listView);
                view.measure(0, 0); // 先测量下View的宽高
                int itemHeight = view.getMeasuredHeight(); // 获取Item高度，列表最多显示4项
                int itemCount = listAdapter.getCount();
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                if (itemCount <= 4) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else if (itemCount > 4) {
                    params.height = itemHeight * 4;
                }
                listView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(AccountActionListener listener) {
        this.listener = listener;
    }

    public void setSelectedName(String selectedName){
        this.selectedName=selectedName;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id is not stable once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no recycled row to reuse; the row's fields are then
            // rebound on every call.
            convertView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutRes(context,"dy_login_recent_accounts_item"), null);
        }
        TextView name_tv = (TextView) convertView.findViewById(ResourceHelper.getIdRes(context,"user_name_tv"));
        ImageView clear_iv = (ImageView) convertView.findViewById(ResourceHelper.getIdRes(context,"clear_username_iv"));
        final AccountRecord account= accounts.get(position);
        final String name;
        if(loginType==0){
            name=account.getUsername();
        }else{
            name=account.getMobile();
        }
        name_tv.setText(name);
        // Empty names and non-matching names share the dark grey color; only an exact match with
        // selectedName turns blue.
        if (TextUtils.isEmpty(name))
            name_tv.setTextColor(context.getResources().getColor(ResourceHelper.getColorRes(context,"dy_theme_grey_dark")));
        else if (name.equals(selectedName))
            name_tv.setTextColor(context.getResources().getColor(ResourceHelper.getColorRes(context,"dy_theme_blue")));
        else
            name_tv.setTextColor(context.getResources().getColor(ResourceHelper.getColorRes(context,"dy_theme_grey_dark")));

        clear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the confirm button gets a handler. It reports the delete to the listener,
                // which must update the list and call for a refresh itself. The cancel button gets
                // null.
                DialogUtils.showTwoButtonDialog(context, "你确定要删除账号<br/>" + name, "删除", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onDelete(position,account);
                    }
                }, null);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps on a row do nothing.
                if (listener != null)
                    listener.onSelect(position,account);
            }
        });
        return convertView;
    }

    /**
     * Callbacks receive both the adapter position and the record, so a listener can remove by
     * index or match by content.
     */
    public interface AccountActionListener{
        /**
         * 选择某个账号
         * @param position 位置
         * @param account 账号
         */
        void onSelect(int position,AccountRecord account);

        /**
         * 删除某个账号
         * @param position 位置
         * @param account 账号
         */
        void onDelete(int position,AccountRecord account);
    }
}
