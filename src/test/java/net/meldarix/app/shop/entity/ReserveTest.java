package net.meldarix.app.shop.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The reservation list (pos/Reserve/displayReserveList) marks the tables it books: an array
 * answer reaches praseReserve wrapped as {"data": [...]}, and each table gets the reservations
 * whose tableId is its id.
 */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {

    @After
    public void clearList() {
        Reserve.setReserveList(new ArrayList<Reserve>());
    }

    @Test
    public void reservationsMarkTheirTables() throws Exception {
        JSONObject answer = new JSONObject("{\"data\":["
                + "{\"roid\":\"R1\",\"name\":\"Li\",\"phone\":\"13800000000\",\"person\":4,"
                + "\"reserveTime\":1700000000,\"status\":1,\"from\":3,\"tableId\":7},"
                + "{\"roid\":\"R2\",\"tableId\":8}]}");

        List<Reserve> reserves = Reserve.praseReserve(answer);
        assertEquals(2, reserves.size());
        Reserve first = reserves.get(0);
        assertEquals("R1", first.getRoid());
        assertEquals("Li", first.getName());
        assertEquals(4, first.getPerson());
        assertEquals(1700000000L, first.getReserveTime());
        assertEquals(3, first.getFrom());
        assertEquals("", reserves.get(1).getName());

        Reserve.setReserveList(reserves);
        Table booked = new Table();
        booked.setId(7);
        booked.setmReserve(Reserve.getReserveListByTableId(booked));
        Table free = new Table();
        free.setId(9);
        free.setmReserve(Reserve.getReserveListByTableId(free));

        assertTrue(booked.isReserveShow());
        assertEquals("R1", booked.getReserveList().get(0).getRoid());
        assertFalse(free.isReserveShow());
    }
}
