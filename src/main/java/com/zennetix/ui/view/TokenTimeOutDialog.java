/*
 * Builds a prompt dialog with a message and up to two buttons from an inflated layout. Callers
 * pick the buttons in the constructor, may register listeners, then call initDialog and show the
 * returned Dialog themselves. Each button first calls its listener, if one is set, and then
 * dismisses the dialog. The last dialog built is kept in a field so disMissDialog can close it.
 */
package com.zennetix.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetix.R;

public class TokenTimeOutDialog {
	Context context;
//	文字提示和2个button
	boolean isHaveSure = false;
	/**
	 * Both flags default to false, so a dialog from the one-argument constructor has both buttons
	 * hidden.
	 */
	boolean isHaveCancle = false;
	
	
	/**
	 * Holds only the dialog from the latest initDialog call; building again replaces it, and
	 * disMissDialog then acts on the new one only.
	 */
	private Dialog dialog ;
	DialogPositiveListener positiveListener;
	DialogNegativeListener negativeListener;
	
    public TokenTimeOutDialog(Context context) {
        this.context = context;
    }
    public TokenTimeOutDialog(Context context,boolean isHaveSure,boolean isHaveCancle) {
        super();
        this.context = context;
        this.isHaveSure = isHaveSure;
        this.isHaveCancle=isHaveCancle;
    }

    
    public void setPositiveListener(DialogPositiveListener listener){
    	this.positiveListener  = listener;
    }
    
    public void setNegativeListener(DialogNegativeListener listener){
    	negativeListener = listener;
    }
    
   
    
    public Dialog initDialog(String promptMsg){
    	return initDialog(promptMsg,"取消","确定");
    }
    
    public Dialog initDialog(String promptMsg,String cancleBtnMsg,String sureBtnMsg){

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so its layout params are set by hand on the next
        // line before it becomes the dialog content.
        View layout = inflater.inflate(R.layout.dialog_login_timeout, null);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        dialog = ResultDialog.creatAlertDialog(context, layout);

        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        Button btn_sure = (Button) layout.findViewById(R.id.btn_sure);
        Button btn_cancle = (Button) layout.findViewById(R.id.btn_cancle);

        tv_title.setText(promptMsg);
        // When the confirm button is hidden, the cancel label is still set here, but the check
        // below either sets the same text again or hides that button, so only isHaveCancle decides
        // what the cancel button shows.
        if (isHaveSure){
        	btn_sure.setVisibility(View.VISIBLE);
        	btn_sure.setText(sureBtnMsg);
        }
        else{
        	btn_sure.setVisibility(View.GONE);
        	btn_cancle.setText(cancleBtnMsg);
        }
    	if (isHaveCancle){
    		btn_cancle.setVisibility(View.VISIBLE);
    		btn_cancle.setText(cancleBtnMsg);
        }
        else{
        	btn_cancle.setVisibility(View.GONE);
        }
        
        
        
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	// A null listener is allowed, and the dialog is dismissed either way, after any
            	// listener returns.
            	if (negativeListener!=null){
            		negativeListener.onClick();
            	}
            
                dialog.dismiss();
            }
        });
        
        btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (positiveListener!=null){
					positiveListener.onClick();
				}
				
				dialog.dismiss();
			}
		});
        
        return dialog;
        

    }
    
    
	
	/**
	 * 关闭loading，防止loading造成WindowLeak，自己把握，不是必须在要求窗口最底部添加，可以仅在需要的地方添加.
	 */
	public void disMissDialog() {
		// Does nothing before initDialog has run or when the dialog is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

    
    public static class ResultDialog{
		static Dialog loading = null;
		public static Dialog creatAlertDialog(Context context, View v) {
				
			Dialog loading = new Dialog(context, R.style.tokenTimeOutDialog);
			loading.setCancelable(true);// 可以用“返回键”取消
			loading.setContentView(v,new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
			return loading;
		}
    }
    
    public interface DialogPositiveListener{
    	public void onClick();
    }
    public interface DialogNegativeListener{
    	public void onClick();
    }
    
    


}
