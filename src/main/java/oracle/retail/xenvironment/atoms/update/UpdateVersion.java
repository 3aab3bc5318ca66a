/*
 * A plain holder for the base, cust and patch version strings read from an update jar; the helper
 * returns it inside an Optional, and the feed code copies each value onto an item.
 */
package oracle.retail.xenvironment.atoms.update;

/**
 * Represents an Xstore version extracted from an Application Update jar file.
 */
public class UpdateVersion {
   
   /**
    * Each field stays null until its setter runs.
    */
   private String _baseVersion;
   private String _custVersion;
   private String _patchVersion;
   
   public String getBaseVersion() {
      return _baseVersion;
   }
   
   public String getCustVersion() {
      return _custVersion;
   }
   
   public String getPatchVersion() {
      return _patchVersion;
   }

   public void setBaseVersion(String argBaseVersion) {
      _baseVersion = argBaseVersion;
   }

   public void setCustVersion(String argCustVersion) {
      _custVersion = argCustVersion;
   }

   public void setPatchVersion(String argPatchVersion) {
      _patchVersion = argPatchVersion;
   }
}
