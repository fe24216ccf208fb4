/*
 * Shows one centred, long toast built from a custom layout, with string resources joined line by
 * line. It reads a static Context set through setContext and does nothing while that is null.
 */
package utilities;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

public class DialogToast {

	public static Context mContext = null;

	public static void setContext(Context context) {
		mContext = context;
	}
	
	public static void showMsg(int ...msgId) {
		if (mContext != null) {

			String[] strs = new String[msgId.length];

			for(int i=0; i < msgId.length; i++){
				strs[i] = mContext.getString(msgId[i]);
			}

			int count = 0;
			String msg = "";
			for(String text : strs)
			{
				if(text != null)
				{
					text.trim();
					count += text.split(" ").length;
					if(!msg.equals(""))
						msg += "\n";
					msg += text;
				}
			}

			
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflated with no parent view because the toast becomes its only container.
			View layout = inflater.inflate(R.layout.dialog_toast,
					null);

		
			TextView boldTextView = (TextView) layout.findViewById(R.id.dialog_toast_text);
			boldTextView.setText(msg);		
			
			// Built with the constructor instead of makeText because it carries a custom view,
			// which must be set before show().
			Toast toast = new Toast(mContext);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		}
	}

	/**
	 * Unboxes the Vector into an int array for the varargs overload.
	 */
	public static void showMsg(Vector<Integer> msgIds) {

		int msgId[] = new int[msgIds.size()];
		
		for(int i=0; i < msgIds.size(); i++){
			msgId[i] = msgIds.get(i);
		}
		
		showMsg(msgId);
	}
}
