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
         result.point = dis.readDouble() / 100.0D;
         result.uPoint = dis.readDouble() / 100.0D;
         // Wire order is point, uPoint, rGameLM, eGameLM, mGameLM, which differs from the JSON
         // parser's order.
         result.rGameLM = dis.readDouble() / 100.0D;
         result.eGameLM = dis.readDouble() / 100.0D;
         result.mGameLM = dis.readDouble() / 100.0D;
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
