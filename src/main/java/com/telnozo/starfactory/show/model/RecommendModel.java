/*
 * Holds the parsed response of the recommendation endpoint: a return code, a message, and a Result
 * with an id, a name and a list of RecommendBean entries. The class also declares integer code
 * constants and an init helper that builds a placeholder list.
 */
package com.telnozo.starfactory.show.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendModel implements Serializable
{
	public static final int SPLASH_CODE = 999;	
	public static final int SHOW_NEW_CODE = 1000;
	public static final int SHOW_RECOMMEND_CODE = 1100;
	public static final int SHOW_ATTENTION_CODE = 1200;
	public static final int FANK_CODE = 3000;
	public static final int RECORD_CODE = 4000;
	public static final int RECORD_CODE2 = 4100;
	
	public static final int SHOW_SQUARE_CODE = 2000;
	public int retcode;
	public String retmsg;
	
	public Result result;

	
	
	/**
	 * 生成默认的初始化数据
	 * @return
	 */
	
	public List<RecommendBean> init() {
		// init creates one bean per array entry. The array has a single entry, so the returned
		// list holds one bean whose only assigned field is image1.
		List<RecommendBean> items = new ArrayList<RecommendBean>();
		String [] url = new String[]{			
				""
				};
		for (int i = 0; i < url.length; i++) {
			RecommendBean bean = new RecommendBean();
			bean.image1 = url[i];
			
			items.add(bean);
		}
		
		return items;
	}
	
	/**
	 * Result and RecommendBean are non-static inner classes, so each instance needs an enclosing
	 * RecommendModel.
	 */
	public class Result implements Serializable
	{
		public int id;
		public String name;
		
		public List<RecommendBean> items = new ArrayList<RecommendBean>();
	}
	
	public class RecommendBean implements Serializable
	{
		public int type;
		public String image1;
		public String remark;
		public String image2;
		public String id;
		public String title;
		
	}
	
	
	private static final long serialVersionUID = 1L;

}
