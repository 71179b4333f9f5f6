/*
 * Lists the accounts stored by DBOpenHelper.selectUserList. Tapping a row returns that account's
 * user name and password to the caller with RESCODE_LOGININFO and closes the screen. A long press
 * toggles a row's delete button and the bean's delete flag. The click listener given to the
 * adapter deletes the account from the database and from loginList, then refreshes the list. The
 * exit view just finishes.
 */
package com.branefen.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.branefen.adapter.UserAccountAdapter;
import com.branefen.bean.UserTableBean;
import com.branefen.db.DBOpenHelper;
import com.branefen.utils.Constants;

import java.util.ArrayList;

public class UserLoginAccountActivity extends BaseActivity {
    ListView accountList;
    DBOpenHelper dbHelper;
    UserAccountAdapter userAccountAdapter;
    ArrayList<UserTableBean> loginList;
    UserTableBean userLoginBean;
    boolean showDelFlg = false;
    LinearLayout vExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("gamesdk_account_select");
        setViews();
        dbHelper = DBOpenHelper.getInstance();
        loginList = dbHelper.selectUserList();
        // listener is a field initializer, so it is already set when onCreate passes it to the
        // adapter here.
        userAccountAdapter = new UserAccountAdapter(this, loginList, listener);
        accountList.setAdapter(userAccountAdapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                UserTableBean uBean = (UserTableBean) parent.getItemAtPosition(position);
                // The launching intent is reused as the result data, so any extras it already
                // carries go back with it.
                Intent intent = getIntent();
                intent.putExtra(Constants.PARMNAME_USERNAME, uBean.getUserName());
                intent.putExtra(Constants.PARMNAME_PASSWORD, uBean.getPassWord());
                setResult(Constants.RESCODE_LOGININFO, intent);
                finish();
            }
        });
        accountList
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Expects the row view's tag to be the adapter's ViewHolder.
                        UserAccountAdapter.ViewHolder holder = (UserAccountAdapter.ViewHolder) view.getTag();
                        UserTableBean uBean = (UserTableBean) parent.getItemAtPosition(position);
                        // Toggles both the visible button and the bean's flag, so each long press
                        // flips the row between states.
                        if (uBean.isDelFlg()) {
                            holder.btnDelete.setVisibility(View.GONE);
                            uBean.setDelFlg(false);
                        } else {
                            holder.btnDelete.setVisibility(View.VISIBLE);
                            uBean.setDelFlg(true);
                        }
                        // Returning true consumes the long press, so the item click that returns
                        // the account does not also fire.
                        return true;
                    }

                });
    }

    private void setViews() {
        accountList = (ListView) findViewById("gamesdk_account_select_list");
        vExit = (LinearLayout) findViewById("gamesdk_account_select_exit");
        vExit.setOnClickListener(this);
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Expects the clicked delete view's tag to be that row's UserTableBean.
            UserTableBean uBean = (UserTableBean) v.getTag();
            dbHelper.deleteUserByName(uBean.getUserName());
            // List.remove(Object) matches via equals and removes only the first match.
            loginList.remove(uBean);
            accountList.setAdapter(userAccountAdapter);
            userAccountAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        if (v == vExit) {
            finish();
        }

    }

}
