/*
 * Checks ReadCardAction against the static MagCardReader and IccCardReader hooks: execute starts
 * listening on the requested slots, and a card later presented to a reader comes back through
 * OnCardInfoListener as one CardInfoEntity collected in cards. The readers are reset before each
 * test because their state is static and would otherwise carry over between tests. The tests cover
 * a swiped card's tracks and per-track LRC results, the first of two cards winning, and a search
 * stopped before any card arrives, with CheckIcCardInsertAction telling whether a chip card is in
 * the slot.
 */
package com.dorsaza.upos.sdk.action.cardslot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dorsaza.upos.sdk.cardslot.CardInfoEntity;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.sdk.cardslot.LrcEnum;
import com.dorsaza.upos.sdk.cardslot.OnCardInfoListener;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;
import com.dorsaza.upos.uapi.device.reader.mag.MagCardInfoEntity;
import com.dorsaza.upos.uapi.device.reader.mag.MagCardReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A card read while searching several slots reaches the payment as one CardInfoEntity: the first
 * card found wins, and its tracks, LRC results, type and slot are what the reader reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardActionTest {

    /**
     * Compared whole with what the entity reports as track 2.
     */
    private static final String TRACK2 = "6222020200112233445=25122201234567890";

    private final List<CardInfoEntity> cards = new ArrayList<CardInfoEntity>();

    private final OnCardInfoListener listener = new OnCardInfoListener() {
        @Override
        public void onCardInfo(int resultCode, CardInfoEntity cardInfo) {
            cards.add(cardInfo);
        }
    };

    @Before
    public void emptyReaders() {
        MagCardReader.reset();
        IccCardReader.reset();
    }

    @Test
    public void swipedCardGivesItsTracksAndLrcResults() throws Exception {
        ReadCardAction action = new ReadCardAction(set(CardSlotTypeEnum.SWIPE),
                set(CardTypeEnum.MAG_CARD), 30, listener, null);
        // execute only starts the search: until a reader is given a card the state stays
        // START_LISTENER and the result is an empty set.
        action.execute(null);

        assertEquals(ReadCardState.START_LISTENER, action.state);
        assertTrue(((Set) action.getRet()).isEmpty());

        // Reader statuses per track: 0 passed, 1 failed, 2 not checked.
        assertTrue(MagCardReader.presentCard(0, new MagCardInfoEntity(null, 2, TRACK2, 0, "996222", 1)));

        // Track statuses 2, 0, 1 for tracks one to three come out below as NOT_VERIFY, PASS and
        // NOT_PASS, the null first track stays null, and the single listener call moves the action
        // to LISTENED.
        assertEquals(1, cards.size());
        CardInfoEntity card = cards.get(0);
        assertEquals(CardSlotTypeEnum.SWIPE, card.getmSlotType());
        assertEquals(CardTypeEnum.MAG_CARD, card.getActuralEnterType());
        assertNull(card.getTk1());
        assertEquals(TRACK2, card.getTk2());
        assertEquals("996222", card.getTk3());
        assertEquals(LrcEnum.NOT_VERIFY, card.getTk1ValidResult());
        assertEquals(LrcEnum.PASS, card.getTk2ValidResult());
        assertEquals(LrcEnum.NOT_PASS, card.getTk3ValidResult());
        assertEquals(ReadCardState.LISTENED, action.state);
    }

    @Test
    public void firstCardFoundWinsAndLaterSwipeIsDropped() throws Exception {
        // This set is handed to the action itself rather than copied; the assertion after execute
        // relies on the action having removed MAG_CARD from it.
        Set cardTypes = set(CardTypeEnum.MAG_CARD, CardTypeEnum.M1CARD, CardTypeEnum.CPUCARD);
        ReadCardAction action = new ReadCardAction(set(CardSlotTypeEnum.SWIPE, CardSlotTypeEnum.RF),
                cardTypes, 30, listener, null);
        action.execute(null);

        // The chip readers are never asked for magnetic cards.
        assertFalse(cardTypes.contains(CardTypeEnum.MAG_CARD));

        Bundle m1 = new Bundle();
        m1.putString("CardType", CardTypeEnum.M1CARD.toString());
        // Ten bytes ending in two zero bytes; the card number reported below is the eight
        // printable bytes, "A1B2C3D4", without the zeros.
        m1.putByteArray("m1_sn", new byte[]{'A', '1', 'B', '2', 'C', '3', 'D', '4', 0, 0});
        // RF is reader 7.
        assertTrue(IccCardReader.presentCard(7, 0, m1));
        // This swipe comes after the RF card was taken, so it is not reported: cards keeps one
        // entry and track 2 stays null.
        MagCardReader.presentCard(0, new MagCardInfoEntity(null, 2, TRACK2, 0, null, 2));

        assertEquals(1, cards.size());
        CardInfoEntity card = cards.get(0);
        assertEquals(CardSlotTypeEnum.RF, card.getmSlotType());
        assertEquals(CardTypeEnum.M1CARD, card.getActuralEnterType());
        assertEquals("A1B2C3D4", card.getCardNo());
        assertNull(card.getTk2());
    }

    @Test
    public void stoppedSearchTakesNoCardAndTheSlotTellsACardIsInside() throws Exception {
        CheckIcCardInsertAction check = new CheckIcCardInsertAction();
        check.execute(null);
        // Right after the reset nothing is in the chip slot, so the check answers false.
        assertEquals(false, check.getRet());

        ReadCardAction action = new ReadCardAction(set(CardSlotTypeEnum.ICC1), set(CardTypeEnum.CPUCARD), 30, listener, null);
        action.execute(null);
        // Stopping the ICC1 search before a card arrives makes presentCard on reader 1 return
        // false and leaves the listener uncalled, yet the card presented still makes the later
        // check answer true.
        new StopReadAction(set(CardSlotTypeEnum.ICC1)).execute(null);
        assertFalse(IccCardReader.presentCard(1, 0, new Bundle()));
        assertTrue(cards.isEmpty());
        check.execute(null);
        assertEquals(true, check.getRet());
    }

    /**
     * Builds a mutable HashSet, so the action may change it, as the chip-reader test checks.
     */
    private static Set set(Object... values) {
        return new HashSet(Arrays.asList(values));
    }
}
