/*
 * Builds one editable product-specification row from item_standard, with name, price and inventory
 * fields and a delete button. The constructor looks up the child views before it attaches the
 * watchers, so standard_price is already assigned when the price watcher first runs. The price
 * watcher rewrites input as it is typed to add a leading zero, cap the integer digits and keep two
 * decimals. Setters and getters pass plain strings to and from the fields.
 */
package com.dranefen.kaidianbao.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dranefen.kaidianbao.R;

@SuppressLint("ViewConstructor")
public class StandardLabel extends LinearLayout {
	private EditText    standard_name, standard_price,standard_invertory;
	public Button standard_del;
	
	TextWatcher emptyWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	
	TextWatcher priceWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text=s.toString();
			// A lone '.' becomes "0." with the cursor moved to the end; setText re-enters this
			// watcher, but "0." matches no branch, so the recursion stops.
			if(text.length()==1){
				 if(text.charAt(0)=='.'){	
					standard_price.setText("0"+text);
					standard_price.setSelection(standard_price.length());
				}			
			}else if(text.length()==9&&!text.contains(".")){
				standard_price.setText(text.substring(0, 8));
				standard_price.setSelection(standard_price.getText().length());
			}else if(text.length()>3){
				// A point four places from the end means three decimals were entered: "1.234" has
				// '.' at index 1, so the last digit is dropped to give "1.23", which then matches
				// no branch on re-entry.
				if(text.charAt(text.length()-4)=='.'){
					standard_price.setText(text.substring(0, text.length()-1));
					standard_price.setSelection(standard_price.length());
				}
			}
			
		}
	};

	public StandardLabel(Context context)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.item_standard, this);
		
		standard_del = (Button) findViewById(R.id.standard_del);

		standard_name = (EditText) findViewById(R.id.standard_name);

		standard_price = (EditText) findViewById(R.id.standard_price);
		standard_invertory = (EditText) findViewById(R.id.standard_invertory);
		standard_name.addTextChangedListener(emptyWatcher);
		standard_price.addTextChangedListener(priceWatcher);
		standard_invertory.addTextChangedListener(emptyWatcher);
	}

	/**
	 * 是否聚焦
	 * 
	 * @param isPrice
	 */
	public void setSelection(boolean isPrice)
	{
		// requestFocus comes first because showSoftInput acts only on the view currently connected
		// to the input method.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (isPrice)
		{
			standard_price.requestFocus();
			imm.showSoftInput(standard_price, 0);
		}
		else
		{
			standard_name.requestFocus();
			imm.showSoftInput(standard_name, 0);
		}
	}

	/**
	 * Click and touch listeners are separate overloads, so a caller may set both on the delete
	 * button.
	 */
	public void setStandard_delEven(OnClickListener listener)
	{
		standard_del.setOnClickListener(listener);
	}
	public void setStandard_delEven(OnTouchListener touch)
	{
		standard_del.setOnTouchListener(touch);
	}

	public void setStandard_name(String txt)
	{
		standard_name.setText(txt);
	}
	
	public void setStandard_price(String txt)
	{
		standard_price.setText(txt);
	}

	public String getStandard_name()
	{
		return standard_name.getText().toString();
	}

	public String getStandard_price()
	{
		return standard_price.getText().toString();
	}
}
