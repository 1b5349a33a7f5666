/*
 * Holds one shared list of seat info behind a single static Companion instance; setData stores the
 * list it is given, and getData returns that same list.
 */
package sgt.o8app.ui.game.seriesHall.dataBean;

import app.webapi.GameSeatApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's reserved seats as last received from the server. Companion keeps the Kotlin-style
 * access, ReserveSeatData.Companion.getData().
 */
public class ReserveSeatData {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        /**
         * Volatile, so a list set on one thread is seen by readers on other threads; it starts
         * empty, not null.
         */
        private volatile List<GameSeatApi.SeatInfo> data = new ArrayList<>();

        public List<GameSeatApi.SeatInfo> getData() {
            return data;
        }

        public void setData(List<GameSeatApi.SeatInfo> data) {
            this.data = data;
        }
    }
}
