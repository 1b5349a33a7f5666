package app.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.util.DataInputWrapper;
import sgt.utils.website.model.PlayerPoints;

public final class PlayerPointBinaryParser {
   public static void parsePlayerPointBinary(byte[] response, PlayerPoints result) {
      ByteArrayInputStream bais = null;
      DataInputWrapper dis = null;

      try {
         bais = new ByteArrayInputStream(response);
         dis = new DataInputWrapper(bais);
         // leading int is skipped; the values are sent in hundredths
         dis.readInt();
         // For example, a raw 12345.0 becomes 123.45.
         result.availablePoints = dis.readDouble() / 100.0D;
         result.vipPoints = dis.readDouble() / 100.0D;
         // Wire order is available, vip, release (RGameLM), todayBet (EGameLM), todayPresent
         // (MGameLM), which differs from the JSON parser's order.
         result.releasePoints = dis.readDouble() / 100.0D;
         result.todayBetPoints = dis.readDouble() / 100.0D;
         result.todayPresentPoints = dis.readDouble() / 100.0D;
      } catch (Exception e) {
         e.printStackTrace();
         new PlayerPoints();
      } finally {
         if(bais != null) {
            try {
               bais.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         if(dis != null) {
            try {
               dis.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

      }

   }
}
