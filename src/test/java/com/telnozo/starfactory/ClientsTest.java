package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;

import com.telnozo.starfactory.chip.logic.ChipDataUtils;
import com.telnozo.starfactory.chip.logic.ColumnListMenuManager;
import com.telnozo.starfactory.chip.model.ChipEntry;
import com.telnozo.starfactory.chip.model.ChipTypeEntry;
import com.telnozo.starfactory.chip.model.ColumnItemEntry;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The API client no job test takes: ChipDataUtils (with ObjectSerializer). Its only callers
 * (FragmentChips, FragmentSimpleList, ColumnListMenuManager) lie on no path the program starts.
 */
public class ClientsTest extends AppTestBase {

    /** The chip categories, then the raising chips of the first, as FragmentChips and FragmentSimpleList ask. */
    @Test
    public void chipCategoriesThenTheirChips() {
        ChipTypeEntry types = ChipDataUtils.getChipsTypeEntry("0");
        ChipEntry chips = ChipDataUtils.getChipListEntry(types.list.get(0).ca_id, 1, 0, 20);
        List<String> names = new ArrayList<>();
        for (ChipEntry.Entry e : chips.list) {
            names.add(e.c_name + " " + e.c_coin);
        }
        assertEquals(List.of("Summer concert fund 10000", "Short film fund 10000"), names);
    }

    /** Columns kept through ObjectSerializer: the defaults until some are saved, then those. */
    @Test
    public void columnsAreKeptAndReadBack() {
        ColumnListMenuManager columns = ColumnListMenuManager.getInstance();
        assertEquals(7, columns.loadLocalNewsColumn().size());
        ColumnItemEntry music = new ColumnItemEntry();
        music.name = "Music";
        columns.saveLocalNewsColumn(new ArrayList<>(List.of(music)));
        assertEquals("Music", columns.loadLocalNewsColumn().get(0).name);
        assertEquals(1, columns.loadLocalNewsColumn().size());
    }
}
