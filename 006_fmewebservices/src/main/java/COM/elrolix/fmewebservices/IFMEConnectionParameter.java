/*
 * Describes one connection parameter: GUI line, default value, key name, and whether its value is
 * encrypted.
 */
package COM.elrolix.fmewebservices;

public interface IFMEConnectionParameter {
   public String getGuiLine();

   public String getDefaultValue();

   public String getKeyName();

   public boolean valueIsEncrypted();
}
