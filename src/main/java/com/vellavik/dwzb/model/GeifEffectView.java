/*
 * Binds an Android View to the gift message model it displays.
 */
package com.vellavik.dwzb.model;

import android.os.Handler;
import android.view.View;

public class GeifEffectView {
    /**
     * Created with the no-argument constructor, so it attaches to the Looper of the thread that
     * builds this object; on a thread without a Looper, that construction throws.
     */
    Handler handler = new Handler();
    /**
     * gif动画显示的view
     */
    private View view;
    /**
     * 该view显示gif动画关联的model
     */
    private MessageModel<GiftMessageModel> model;
   
    public GeifEffectView(View view)
    {
    	this.view = view;
    	
    }
    Runnable run = new Runnable() {
		
		@Override
		public void run() {
			
		}
	};

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public MessageModel<GiftMessageModel> getModel() {
		return model;
	}

	public void setModel(MessageModel<GiftMessageModel> model) {
		this.model = model;
	}
}
