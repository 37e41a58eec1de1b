/*
 * Checks Market's active flag and status color for a running, a holiday and an unrecognised
 * status, plus that a default Market is inactive.
 */
package com.evveza.proplus;

import static org.junit.Assert.*;

import org.junit.Test;

public class MarketTest {
    @Test
    public void statusRules() {
        Market running = new Market(1, "KALYAN", "10:00 AM", "11:00 AM", 5, "running_to_close", "123-6");
        assertTrue(running.isActive());
        assertEquals(0xFFFF9800, running.getStatusColor());
        Market holiday = new Market(2, "MILAN", "1:00 PM", "2:00 PM", 0, "HOLIDAY", "");
        assertFalse(holiday.isActive());
        assertEquals(0xFF9C27B0, holiday.getStatusColor());
        // Any status not matched falls back to this color.
        assertEquals(0xFFFF0000, new Market(3, "X", "a", "b", 0, "unknown", "").getStatusColor());
        assertFalse(new Market().isActive());
    }
}
