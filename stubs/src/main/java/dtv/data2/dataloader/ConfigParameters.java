// Stand-in for the maker's class of this name, which cannot be had: where the data loader reads its files and archives them.
package dtv.data2.dataloader;

public class ConfigParameters {
  private String _dataFileLocation;
  private String _archivePath;

  public String getDataFileLocation() {
    return _dataFileLocation;
  }

  public void setDataFileLocation(String argDataFileLocation) {
    _dataFileLocation = argDataFileLocation;
  }

  public String getArchivePath() {
    return _archivePath;
  }

  public void setArchivePath(String argArchivePath) {
    _archivePath = argArchivePath;
  }
}
