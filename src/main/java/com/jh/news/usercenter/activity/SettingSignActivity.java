/*
 * Lets the signed-in user edit their personal signature, which is capped at LENGTH characters.
 * onCreate loads the current signature into the text field, shows how many characters are left,
 * and attaches a watcher that keeps the counter up to date and cuts off any overflow. The save
 * button in the title bar sends the trimmed text through the User object and shows a waiting
 * dialog while it does. The callback then closes the dialog, shows a success or failure toast, and
 * finishes the activity.
 */
package com.jh.news.usercenter.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseToastV;
import com.jh.net.NetStatus;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.usercenter.model.User;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户签名修改
 *
 **/

public class SettingSignActivity extends BaseActivity {
    
    /**
     * The shared user from NewsApplication; onCreate, the counter setup and the save path all
     * dereference it and its ReturnUserDTO without null checks.
     */
    private User user;
    private EditText sign;
    private TextView signSize;
    private final static int WAIT_TIME = 100;
    /**
     * Maximum signature length in characters. It is used by the counter, the overflow trim and the
     * limit toast.
     */
    private final static int LENGTH = 70;
    private ProgressDialog dialog;
    private InputMethodManager imm;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sign);
        
        user = NewsApplication.getUser_2();
        
        View v = findViewById(R.id.activity_setting_sign_titlebar);
        if (v != null) {
            initTitleBar(v);
        }
        
        sign = (EditText)findViewById(R.id.activity_setting_sign_text);
        signSize = (TextView)findViewById(R.id.activity_setting_sign_number);
        String str = user.getReturnUserDTO().getPersonalized();
        sign.setText(str);
        if(!TextUtils.isEmpty(str)){
            // The counter is set here only for a non-empty starting signature, so an empty one
            // leaves the layout's default text until the first edit. For example, a 20-character
            // signature shows 50 followed by the gezi suffix.
            signSize.setText(LENGTH - str.length() + getString(R.string.gezi));
        }
        setEditTextCursorLocation(sign);
        sign.addTextChangedListener( new TextWatcher() {
            // 记录光标的位置
            private int selectionStart;
            // Created once and reused, so repeated overflows show the same toast again instead of
            // stacking new ones.
            private Toast toast;
            private int length;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the new total length for afterTextChanged, which runs after this and has
                // no other way to see how far over the limit the edit went.
                length = s.toString().length();
                if (length <= LENGTH) {
                    // 还可以继续输入的字符数
                    signSize.setText((LENGTH - length) + getString(R.string.word));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The deletion below fires the watcher again. The nested onTextChanged resets
                // length to exactly LENGTH, so the nested afterTextChanged does not delete a
                // second time.
                if (length > LENGTH) {
                    //删除多出的字符
                    selectionStart = sign.getSelectionStart();
                    if (toast == null) {
                        toast = Toast.makeText(SettingSignActivity.this, getString(R.string.no_more_than)+LENGTH,
                                Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    // Removes the excess characters that end at the cursor, which are the ones
                    // just typed or pasted. For example, with length 75 and the cursor at 40,
                    // characters 35 to 40 are deleted, leaving 70.
                    s.delete(selectionStart - (length - LENGTH), selectionStart);
                }
            }
        });
        
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Timer timer = new Timer();

        // Toggles the soft keyboard after WAIT_TIME ms, once the layout is up. The task runs on
        // the Timer's thread, not the main thread, and then ends that thread.
        timer.schedule(new TimerTask() {
        
            @Override
            public void run() {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, WAIT_TIME);
    }

    /**
     * 
     * 初始化标题栏
     */
    private void initTitleBar(View v) {
        TextView title, return_btn, save_btn;
        title = (TextView)v.findViewById(R.id.include_nav_textview_title);
        // Both buttons are cast to Button but stored as TextView. Only setText and click listeners
        // are used, so the wider type is enough.
        save_btn = (Button)v.findViewById(R.id.include_nav_save_button_save);
        return_btn = (Button)v.findViewById(R.id.include_nav_save_button_return);
        
        title.setText(getString(R.string.sign));
        save_btn.setText(getString(R.string.save));
        
        // 左上角返回
        return_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        save_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Without a connection the screen closes right away with a network-failure toast,
                // and nothing is sent.
                if (NetStatus
                        .hasNet(getApplicationContext())) {
                    showWaitingDialog();
                    // Surrounding whitespace is trimmed, so a signature of only spaces is sent as
                    // an empty string.
                    String signstr = sign.getText().toString().trim();
                    user.querySetPersonalized(SettingSignActivity.this, signstr, new Runnable() {
                        @Override
                        public void run() {
                            // The dialog field was set by showWaitingDialog just before the
                            // request, so it is not null here.
                            dialog.dismiss();
                            if (user.getReturnUserDTO().isResult()) {
                                BaseToastV.getInstance(getApplicationContext()).showToastShort(getString(R.string.save_success));
                                // Local preferences are written only when the server reports
                                // success. Either way, the activity finishes afterwards.
                                user.setUserPreferences(SettingSignActivity.this);
                            }else{
                                BaseToastV.getInstance(getApplicationContext()).showToastShort(getString(R.string.save_fail));

                            }
                            finish();
                        }
                    });
                } else {
                    finish();
                    BaseToastV.getInstance(getApplicationContext()).showToastShort("网络连接失败，请检查网络");
                }
                
            }
        });
    }
    
    private void showWaitingDialog() {
        dialog = new ProgressDialog(this, getString(R.string.is_loading),
                true);
        dialog.show();
    }
}
