/*
 * The list is always the last child of top, and add() inserts each control just before it, so
 * controls appear in call order. FTPManager, for example, gets host, port, user, password,
 * checkbox, Connect and Upload, then the list.
 */
package com.talnevan.net.android.storagereportpro;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list screen built in code: the rows are the strings in aa, and controls put in with add() or
 * button() stand above the list.
 */
public class ListScreen extends ListActivity
{
	LinearLayout top;
	ArrayAdapter<String> aa;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		top = new LinearLayout(this);
		top.setOrientation(LinearLayout.VERTICAL);
		ListView list = new ListView(this);
		// ListActivity looks up its ListView by android.R.id.list.
		list.setId(android.R.id.list);
		top.addView(list);
		setContentView(top);
		aa = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(aa);
	}

	<T extends View> T add(T view)
	{
		// top exists only after onCreate, so add() and button() must be called after it.
		top.addView(view, top.getChildCount() - 1);
		return view;
	}

	Button button(CharSequence text, View.OnClickListener listener)
	{
		Button button = add(new Button(this));
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}
}
