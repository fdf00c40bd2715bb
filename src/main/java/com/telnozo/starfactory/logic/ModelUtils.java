package com.telnozo.starfactory.logic;

import com.base.live.data.RoomBean;
import com.base.live.model.AudienceModel;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.show.model.ShowhHeraldModel;
import com.telnozo.starfactory.v1.bean.VisitorModel;

/**
 * Turns list entries into the beans the rooms and screens take.
 */
public class ModelUtils {

    /** A room entry; the room id is the entry's id (else its anchor's). */
    public static RoomBean convertToRoomBean(ShowModelBCS.Model.Entry entry) {
        RoomBean bean = fill(entry);
        long id = roomIdOf(entry);
        bean.id = id != 0 ? id : entry.anchorId;
        return bean;
    }

    /** A record entry of a record list; the room is the anchor's. */
    public static RoomBean convertRecordToRoomBean(ShowModelBCS.Model.Entry entry) {
        RoomBean bean = fill(entry);
        bean.id = entry.anchorId != 0 ? entry.anchorId : roomIdOf(entry);
        return bean;
    }

    /** A record entry of a room list, where the entry's id is the room's. */
    public static RoomBean convertRecordToRoomBean2(ShowModelBCS.Model.Entry entry) {
        return convertToRoomBean(entry);
    }

    public static ShowhHeraldModel.ShowhHeraldBean convertToShowhHeraldBean(ShowModelBCS.Model.Entry entry) {
        ShowhHeraldModel.ShowhHeraldBean bean = new ShowhHeraldModel.ShowhHeraldBean();
        bean.id = roomIdOf(entry);
        bean.anchorId = entry.anchorId != 0 ? entry.anchorId : bean.id;
        bean.nickname = entry.anchorName;
        bean.title = entry.title;
        bean.image = entry.image;
        bean.utc = entry.utc;
        return bean;
    }

    /** A viewer of a room, for the user card. */
    public static RoomBean convertVisitorToRoomBean(VisitorModel.VisitorResult.VisitorBean visitor) {
        RoomBean bean = new RoomBean();
        bean.id = visitor.id;
        bean.anchorName = visitor.nickname;
        bean.head = visitor.photo;
        bean.signature = visitor.sign;
        bean.fansCount = visitor.fansCount;
        bean.liveCount = visitor.liveCount;
        return bean;
    }

    /** Copies a user's card data into a room bean. */
    public static void updateRoomBean(RoomBean bean, AudienceModel.Entry entry) {
        if (bean == null || entry == null) {
            return;
        }
        bean.anchorName = entry.nickname;
        bean.signature = entry.sign;
        bean.head = entry.photo;
        bean.fansCount = entry.fansCount;
        bean.playCount = entry.playCount;
        bean.zanCount = entry.goodCount;
        bean.focus = entry.isMyFocus;
        bean.focused = entry.isMyFocus == 1;
        bean.admin = entry.admin;
        bean.addr = entry.addr;
    }

    private static RoomBean fill(ShowModelBCS.Model.Entry entry) {
        RoomBean bean = new RoomBean();
        bean.anchorName = entry.anchorName;
        bean.head = entry.photo;
        bean.image = entry.image;
        bean.roomName = entry.roomName != null ? entry.roomName : entry.title;
        bean.url = entry.url;
        bean.acId = entry.acId;
        bean.onlineCount = (int) entry.onlineCount;
        bean.playCount = (int) entry.watchCount;
        bean.fansCount = (int) entry.fansCount;
        bean.zanCount = entry.goodCount;
        bean.focus = entry.focus;
        bean.focused = entry.focus == 1;
        bean.isLive = entry.status == 1;
        bean.online = entry.status == 1;
        bean.utc = entry.utc;
        return bean;
    }

    private static long roomIdOf(ShowModelBCS.Model.Entry entry) {
        try {
            return Long.parseLong(entry.id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
