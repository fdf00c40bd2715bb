/*
 * Stores the news column list and a bottom column entry as serialized strings in one private
 * SharedPreferences file, and supplies seven default columns when no usable list is stored. Every
 * method opens the same preferences file by the same name, so a list saved by saveLocalNewsColumn
 * is what loadLocalNewsColumn reads back. Callers reach these methods through the single instance
 * returned by getInstance.
 */
package com.telnozo.starfactory.chip.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telnozo.starfactory.application.AppApplication;
import com.telnozo.starfactory.chip.model.ColumnEntry;
import com.telnozo.starfactory.chip.model.ColumnItemEntry;

import java.util.ArrayList;

public class ColumnListMenuManager {

	private static ColumnListMenuManager instance;

	private ColumnListMenuManager() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ColumnListMenuManager getInstance() {
		if (instance == null) {
			instance = new ColumnListMenuManager();
		}
		return instance;
	}

	/**
	 * Preference keys under which the serialized column list and the bottom column entry are
	 * stored.
	 */
	public static final String PARAM_COLUMN_ENTRY = "param_column_entry";
	public static final String PARAM_BOTTOM_COLUMN_ENTRY = "param_bottom_column_entry";

	/**
	 * The default passed to getString is a serialized empty list, so a missing key deserializes to
	 * an empty list and takes the default-building branch instead of failing.
	 */
	public ArrayList<ColumnItemEntry> loadLocalNewsColumn() {
		SharedPreferences sp = AppApplication.appContext.getSharedPreferences(
				"lizhimi", Context.MODE_PRIVATE);
		ArrayList<ColumnItemEntry> list = null;
		try {
			list = (ArrayList<ColumnItemEntry>) ObjectSerializer
					.deserialize(sp.getString(
							PARAM_COLUMN_ENTRY,
							ObjectSerializer
									.serialize(new ArrayList<ColumnItemEntry>())));
			// A null or empty stored list is replaced by seven default columns in fixed order,
			// with only name set on each. The defaults are never written back, so they are rebuilt
			// on every load until a non-empty list is saved.
			if (list == null || list.size() == 0) {
				list = new ArrayList<ColumnItemEntry>();
				// Each entry is added before its name is set; this works because the list holds
				// the same object that is then changed.
				ColumnItemEntry coloumn = new ColumnItemEntry();
				list.add(coloumn);
				coloumn.name = "热门";

				coloumn = new ColumnItemEntry();
				list.add(coloumn);
				coloumn.name = "关注";

				coloumn = new ColumnItemEntry();
				list.add(coloumn);
				coloumn.name = "完美";

				coloumn = new ColumnItemEntry();
				list.add(coloumn);
				coloumn.name = "追星派";

				coloumn = new ColumnItemEntry();
				list.add(coloumn);
				coloumn.name = "生活";

				coloumn = new ColumnItemEntry();
				list.add(coloumn);
				coloumn.name = "测试1";

				coloumn = new ColumnItemEntry();
				list.add(coloumn);
				coloumn.name = "测试2";
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a stored string that no longer deserializes, is printed and
			// turned into a null return, so callers must handle null.
			list = null;
		}
		return list;
	}

	/**
	 * If serialize throws, the error is only printed and commit still runs with nothing put, so
	 * the value stored before stays in place.
	 */
	public void saveLocalNewsColumn(ArrayList<ColumnItemEntry> columnItemEntries) {
		SharedPreferences sp = AppApplication.appContext.getSharedPreferences(
				"lizhimi", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		try {
			editor.putString(PARAM_COLUMN_ENTRY,
					ObjectSerializer.serialize(columnItemEntries));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	}
	
	

	/**
	 * Follows the same pattern as saveLocalNewsColumn for a single ColumnEntry under
	 * PARAM_BOTTOM_COLUMN_ENTRY.
	 */
	public void saveLocalBottomColumn(ColumnEntry columnEntry) {
		SharedPreferences sp = AppApplication.appContext.getSharedPreferences(
				"lizhimi", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		try {
			editor.putString(PARAM_BOTTOM_COLUMN_ENTRY,
					ObjectSerializer.serialize(columnEntry));
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

}
