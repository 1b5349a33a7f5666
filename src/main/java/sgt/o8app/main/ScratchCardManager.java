/*
 * Holds one scratch card in a single shared instance. create() must run before getCard or setCard,
 * since both dereference the instance. destroy() drops the card and the instance, so create works
 * again.
 */
package sgt.o8app.main;

import app.util.AppLogger;
import app.webapi.CardListParser;

public class ScratchCardManager {
    public static ScratchCardManager instance;

    public static void create(){
        if(instance == null){
            instance = new ScratchCardManager();
        }else {
            AppLogger.warn("ScratchCardManager has already been created.");
        }
    }

    public static void destroy(){
        if(instance != null){
            instance.card = null;
            instance = null;
        }
    }

    public static CardListParser.Card getCard(){
        return instance.card;
    }
    public static void setCard(CardListParser.Card card){
        instance.card = card;
    }

    CardListParser.Card card;
}
