/*
 * Builds pairs of an amount and a vertical screen position for game icons, taking icon size and
 * priority from GameIconMapping and amounts and rates from CoinHelper. getPairForType hands off to
 * getConvertedPair when the requested currency differs from the icon's own type, and
 * getConvertedPair relies on invertType and divideScaled.
 */
package me;

import android.util.Pair;

import app.util.ScaledHelper;

import com.pelvitix.laozi.MyApp;

import java.math.BigDecimal;
import java.math.RoundingMode;

import overlay.CoinHelper;

import sgt.o8app.main.GameIconMapping;

public class PriceCalculator {
    /**
     * Builds each BigDecimal from the double's decimal string and divides with half-up rounding,
     * so scale 3 turns 1 / 3 into 0.333. A negative scale throws, and a zero divisor makes
     * BigDecimal.divide throw ArithmeticException.
     */
    private static double divideScaled(double value1, double value2, int scale) {

        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }


        BigDecimal b1 = new BigDecimal(Double.toString(value1));
        BigDecimal b2 = new BigDecimal(Double.toString(value2));

        return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static Pair<Integer, Integer> getBonusPair(int iconType) {
        // 獲取當前選定的貨幣種類
        int currentCurrency = CoinHelper.getSelectedCurrency(MyApp.getAppContext());
        Pair<Integer, Integer> result;
        String sizeString = GameIconMapping.getIconSize(iconType);
        // Uses the first comma field of the size string, or 250 when split yields no fields. For
        // "300,200" with a minimum scale of 0.5 and offset 10, targetY is 150 + 10 = 160.
        int originY = sizeString.split(",").length < 1 ? 250 : Integer.parseInt(sizeString.split(",")[0]);
        int targetY = (int) (originY * ScaledHelper.getMinScale()) + ScaledHelper.getOffsetY();

        // Priority 1 carries the selected currency amount as the first element, and any other
        // priority carries 0; the position is kept in both cases.
        if (GameIconMapping.getPriority(iconType) == 1) {
            // 只有show金幣
            result = new Pair<Integer, Integer>(currentCurrency, targetY);
        }
        else {
            // 只有show鑽石
            result = new Pair<Integer, Integer>(0, targetY);
        }

        return result;
    }

    /**
     * 依圖示的貨幣種類取得初始值與顯示位置；要求的貨幣種類不同時，改用換算後的值。
     */
    public static Pair<Integer, Integer> getPairForType(int iconType, int currency) {
        int moneyType = GameIconMapping.getSortOrder(iconType);
        Pair<Integer, Integer> result;
        int showType = 1;
        int currentCurrency;
        // Sort order 2 selects the type 2 initial amount and showType 2; any other value selects
        // type 1.
        if (moneyType == 2) {
            currentCurrency = CoinHelper.getInitialAmount(MyApp.getAppContext(), 2);// 初始鑽石
            showType = 2;
        }
        else {
            currentCurrency = CoinHelper.getInitialAmount(MyApp.getAppContext(), 1);// 初始金幣
            showType = 1;
        }

        String sizeString = GameIconMapping.getIconSize(iconType);
        int originY = sizeString.split(",").length < 1 ? 250 : Integer.parseInt(sizeString.split(",")[0]);
        int targetY = (int) (originY * ScaledHelper.getMinScale()) + ScaledHelper.getOffsetY();

        if (GameIconMapping.getPriority(iconType) == 1) {
            // 金幣
            if (currency != showType) {
                result = getConvertedPair(currentCurrency, targetY, currency);
            }
            else {
                result = new Pair<Integer, Integer>(currentCurrency, targetY);
            }
        }
        else {
            // 鑽石
            if (currency != showType) {
                result = getConvertedPair(0, targetY, currency);
            }
            else {
                result = new Pair<Integer, Integer>(0, targetY);
            }
        }
        return result;
    }

    public static Pair<Integer, Integer> getConvertedPair(int count, int value, int convertType) {
        Pair<Integer, Integer> result;
        // Amount and rate are read for the type opposite convertType, so converting to type 1
        // reads type 2 data.
        int amount = CoinHelper.getInitialAmount(MyApp.getAppContext(), invertType(convertType));// 初始金幣
        int c = CoinHelper.getExchangeRate(MyApp.getAppContext(), invertType(convertType)); // 1元值幾金幣
        // With value 160, c 100 and amount 500, rate is 1.6 and the second element is (int) 800; a
        // positive count is replaced by c in the first element.
        double rate =  divideScaled(value, c, 3);
        if (count > 0) {
            result = new Pair<Integer, Integer>(c, (int)(rate * amount));
        }
        else {
            result = new Pair<Integer, Integer>(0, (int)(rate * amount));
        }
        return result;
    }

    /**
     * Maps 2 to 1 and every other value, including 1, to 2.
     */
    private static int invertType(int currentType) {
        if (currentType == 2) {
            return 1;
        }
        else {
            return 2;
        }
    }
}
