package oracle.retail.xenvironment.webui;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.alerts.AlertsConfigHelper;
import oracle.retail.xenvironment.util.MarkerHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents all the alert data.<br/>
 * Lookup is by the alert name.
 */
public class Alerts
{
   /** Logger */
   private static final Logger LOG = LogManager.getLogger(Alerts.class);

   /**
    * Each call builds a fresh mapper with default settings, so alerts are written through their
    * public getters.
    */
   private static ObjectMapper newObjectMapper()
   {
      return new ObjectMapper();
   }

   private static void writeJson(Collection<Alert> argAlerts, OutputStream argOutput, boolean argDetailRequired) throws IOException
   {
      ObjectMapper mapper = newObjectMapper();

      // Without detail, the alerts go through a JsonNode tree so every object holding a "detail"
      // field can have it removed before writing.
      if (!argDetailRequired)
      {
         // reflection in the write will include the detail field
         // unless we remove it.
         // convert to a JsonNode tree, remove the detail field
         // then write the resulting string.
         // unfortunate we have to do this twice.

         // using Jackson, convert to a string first
         String root = mapper.writeValueAsString(argAlerts);

         // then convert the string into a JsonNode tree
         JsonNode rootNode = newObjectMapper().readTree(root);

         // then remove all the 'detail' fields
         List<JsonNode> alertNodes = rootNode.findParents(Alert.DETAIL_ATTR);
         // findParents returns every object with a "detail" field, one per alert, so each alert
         // loses its detail.
         for (JsonNode alertNode : alertNodes)
         {
            ((ObjectNode) alertNode).remove(Alert.DETAIL_ATTR);
         }

         // finally write to the output stream
         mapper.writeValue(argOutput, rootNode);
      }
      else
      {
         // default, write the full data
         mapper.writer().writeValue(argOutput, argAlerts);
      }
   }

   // represents all alerts on the server, the key is the alert name.
   private final Map<String, Alert> _alertData = new HashMap<>();
   /**
    * The injected fields are only used from init(), which also creates _alertsConfigHelper.
    */
   @Inject
   private XenvConfig _xenvConfig;
   @Inject
   private MarkerHelper _markerHelper;

   // alerts configuration helper
   private AlertsConfigHelper _alertsConfigHelper;

   public Alerts(Map<String, Alert> argAlertData)
   {
      _alertData.putAll(argAlertData);
   }

   public void addAlert(String argAlertName, Alert argAlert)
   {
      _alertData.put(argAlertName, argAlert);
   }

   /**
    * Needs _alertsConfigHelper, so it can only be used after init() has run.
    */
   public Alert createAlert(Path argMarkerFilePath) throws IOException
   {
      Alert aAlert = new Alert(argMarkerFilePath);

      oracle.retail.xenvironment.generated.ui.Alerts.Alert alertConfig = _alertsConfigHelper.getAlertsCfgImpl(MarkerHelper.getBaseMarkerFileName(aAlert.getAlertId()));

      aAlert.setMainMsgKey(alertConfig.getMainMsgKey());
      aAlert.setSubMsgKey(alertConfig.getSubMsgKey());
      aAlert.setPromptKey(alertConfig.getPromptKey());
      aAlert.setBringUiToForeground(alertConfig.getBringUiToForeground());
      return aAlert;
   }

   public Map<String, Alert> getAlertData()
   {
      return Collections.unmodifiableMap(_alertData);
   }

   /**
    * Returns the alerts as JSON.
    *
    * @param fetchDetail whether the alert detail is included
    * @return the alerts as a JSON string
    * @throws IOException if writing the JSON fails
    */
   public String getAlertJson(boolean fetchDetail) throws IOException
   {
      try (ByteArrayOutputStream ret = new ByteArrayOutputStream())
      {
         writeAlertData(ret, fetchDetail);
         return ret.toString(StandardCharsets.UTF_8.name());
      }
      catch (IOException e)
      {
         // log4j's throwing() logs the exception and returns it, so the same IOException is
         // rethrown.
         throw (IOException) LOG.throwing(e);
      }
   }

   public void removeAlert(String argAlertName)
   {
      _alertData.remove(argAlertName);
   }

   @Override
   public String toString()
   {
      try (ByteArrayOutputStream os = new ByteArrayOutputStream())
      {
         // The detail is always left out here.
         writeJson(_alertData.values(), os, false);
         return new String(os.toByteArray(), StandardCharsets.UTF_8);
      }
      catch (IOException ex)
      {
         // Falls back to the default Object text if the JSON cannot be written.
         return super.toString();
      }

   }

   void writeAlertData(OutputStream argDestination) throws IOException
   {
      writeAlertData(argDestination, false);
   }

   /**
    * Writes this instance's data to argDestination.
    *
    * @param argDestination the stream to write to
    * @param argDetailRequired whether the alert detail is included
    * @throws IOException if writing fails
    */
   void writeAlertData(OutputStream argDestination, boolean argDetailRequired) throws IOException
   {
      writeJson(_alertData.values(), argDestination, argDetailRequired);
   }

   /**
    * The config helper must exist before the loop, because createAlert reads it. Each alert is
    * keyed by its marker name.
    */
   private void init() throws IOException
   {
      _alertsConfigHelper = new AlertsConfigHelper();

      for (String marker : _markerHelper.getAlertMarkers())
      {
         addAlert(marker, createAlert(_xenvConfig.getMarkerDirectory().toPath().resolve(marker)));
      }
   }
}
