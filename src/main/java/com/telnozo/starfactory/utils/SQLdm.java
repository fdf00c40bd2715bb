/*
 * Builds, on the first open, an SQLite database in the app's database directory that holds the
 * province-level regions and some of their cities, and returns it to the caller. openDatabase
 * opens or creates the file and runs fill whenever the stored user version differs from
 * DATA_VERSION. fill drops and recreates both tables inside one transaction and inserts the rows
 * from DATA. It sets the version last, so a fill that throws leaves the old version and is run
 * again on the next open.
 */
package com.telnozo.starfactory.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 省市数据库。第一次打开时在应用的数据库目录里建库并写入数据：
 * T_Province(ProSort 编号, ProName 名称, ProRemark 类别)，
 * T_City(CitySort 编号, CityName 名称, ProID 所属省的 ProSort)。
 * 数据只是各省级行政区和其中几个主要城市。
 */
public class SQLdm {

    /**
     * The file name is resolved through Context.getDatabasePath, so the file sits in the app's
     * private database directory.
     */
    public static final String DB_NAME = "china_province_city.db";
    /**
     * This value is compared with the database's user version, and a new file starts at version 0,
     * so the first open always fills it. Raising this value makes the next open rebuild both
     * tables from DATA.
     */
    private static final int DATA_VERSION = 1;

    /** 省级行政区，后面是其中的城市 */
    private static final String[][] DATA = {
            {"北京市", "直辖市", "北京市"},
            {"天津市", "直辖市", "天津市"},
            {"河北省", "省份", "石家庄市", "唐山市", "保定市"},
            {"山西省", "省份", "太原市", "大同市"},
            {"内蒙古自治区", "自治区", "呼和浩特市", "包头市"},
            {"辽宁省", "省份", "沈阳市", "大连市"},
            {"吉林省", "省份", "长春市", "吉林市"},
            {"黑龙江省", "省份", "哈尔滨市", "齐齐哈尔市"},
            {"上海市", "直辖市", "上海市"},
            {"江苏省", "省份", "南京市", "苏州市", "无锡市"},
            {"浙江省", "省份", "杭州市", "宁波市", "温州市"},
            {"安徽省", "省份", "合肥市", "芜湖市"},
            {"福建省", "省份", "福州市", "厦门市", "泉州市"},
            {"江西省", "省份", "南昌市", "九江市"},
            {"山东省", "省份", "济南市", "青岛市", "烟台市"},
            {"河南省", "省份", "郑州市", "洛阳市"},
            {"湖北省", "省份", "武汉市", "宜昌市"},
            {"湖南省", "省份", "长沙市", "株洲市"},
            {"广东省", "省份", "广州市", "深圳市", "东莞市", "佛山市"},
            {"广西壮族自治区", "自治区", "南宁市", "桂林市"},
            {"海南省", "省份", "海口市", "三亚市"},
            {"重庆市", "直辖市", "重庆市"},
            {"四川省", "省份", "成都市", "绵阳市"},
            {"贵州省", "省份", "贵阳市", "遵义市"},
            {"云南省", "省份", "昆明市", "大理市"},
            {"西藏自治区", "自治区", "拉萨市"},
            {"陕西省", "省份", "西安市", "宝鸡市"},
            {"甘肃省", "省份", "兰州市", "天水市"},
            {"青海省", "省份", "西宁市"},
            {"宁夏回族自治区", "自治区", "银川市"},
            {"新疆维吾尔自治区", "自治区", "乌鲁木齐市", "克拉玛依市"},
            {"香港特别行政区", "特别行政区", "香港"},
            {"澳门特别行政区", "特别行政区", "澳门"},
            {"台湾省", "省份", "台北市", "高雄市"},
    };

    /** 打开（必要时先建好）省市库，调用方负责关闭 */
    public SQLiteDatabase openDatabase(Context context) {
        File file = context.getDatabasePath(DB_NAME);
        // Creates the database directory before the open below, which needs the directory to exist
        // to create the file.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        if (db.getVersion() != DATA_VERSION) {
            fill(db);
        }
        return db;
    }

    private void fill(SQLiteDatabase db) {
        // The drops, creates, inserts and the version all commit together. If any step throws,
        // setTransactionSuccessful is never reached, endTransaction rolls everything back, the
        // version stays old, and the next openDatabase tries again.
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS T_Province");
            db.execSQL("DROP TABLE IF EXISTS T_City");
            db.execSQL("CREATE TABLE T_Province (ProSort INTEGER PRIMARY KEY, ProName TEXT NOT NULL, ProRemark TEXT)");
            db.execSQL("CREATE TABLE T_City (CitySort INTEGER PRIMARY KEY, CityName TEXT NOT NULL, ProID INTEGER NOT NULL)");
            // City numbers run on across provinces, starting at 1. For example, Beijing gets
            // ProSort 1 and its city gets CitySort 1, Tianjin gets 2 and 2, and Hebei gets 3 with
            // cities 3, 4 and 5, each with ProID 3.
            int citySort = 1;
            for (int i = 0; i < DATA.length; i++) {
                int proSort = i + 1;
                db.execSQL("INSERT INTO T_Province (ProSort, ProName, ProRemark) VALUES (?, ?, ?)",
                        new Object[]{proSort, DATA[i][0], DATA[i][1]});
                // Starts at index 2 because indexes 0 and 1 hold the province name and its
                // category.
                for (int j = 2; j < DATA[i].length; j++) {
                    db.execSQL("INSERT INTO T_City (CitySort, CityName, ProID) VALUES (?, ?, ?)",
                            new Object[]{citySort++, DATA[i][j], proSort});
                }
            }
            db.setVersion(DATA_VERSION);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
