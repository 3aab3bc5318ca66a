package oracle.retail.xenvironment.websocket.protocol;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import dtv.data2.access.DataFactory;
import dtv.data2.access.IPersistable;
import dtv.data2.access.impl.dtxwebsocket.SerializationUtil;
import dtv.util.Base64;
import dtv.util.StringUtils;
import dtv.util.TemporaryFileSet;
import dtv.util.jaxb.JaxbHelper;
import dtv.util.net.download.SetOfHashes;
import dtv.util.zip.GZipUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.atoms.update.UpdateHelper;
import oracle.retail.xenvironment.atoms.update.rss.EnvRSS;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.Registers;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.RegistrationSender;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.state.SystemState;
import oracle.retail.xenvironment.util.BusinessDateHelper;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.webui.Alerts;
import oracle.retail.xenvironment.webui.rest.StartStopMenuResource;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.websocket.api.Session;

public class XenvWebSocketMessageHandler
{
    private static final Logger LOG = LogManager.getLogger();
    @Inject
    private ActionFactory _actionFactory;
    @Inject
    private RegistrationDataManager _rdm;
    @Inject
    private RegistrationSender _registrationSender;
    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private SystemState _systemState;
    @Inject
    private UpdateHelper _updateHelper;
    @Inject
    private Alerts _alerts;
    @Inject
    private MarkerHelper _markerHelper;
    @Inject
    private StartStopMenuResource _startStopMenuResource;
    @Inject
    private BusinessDateHelper _businessDateHelper;

    /**
     * Constructor.
     */
    public XenvWebSocketMessageHandler()
    {
    }

    /**
     * Handles a string message received from the web socket, parsing it as JSON; and determines which operation is required.
     *
     * @param argMessage The message received from the web socket.
     * @param argSession The web socket session
     * @return response message
     * @throws IOException on invalid message or error processing one.
     */
    public XenvWebSocketResponse handleMessage(final String argMessage, final Session argSession) throws IOException
    {
        ObjectMapper mapper = new ObjectMapper();
        mapper.enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT);
        mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
        IXenvWebSocketMessage requestMsg = mapper.readValue(argMessage, IXenvWebSocketMessage.class);

        if (requestMsg == null)
        {
            throw new IOException("Invalid data received on the web socket.  Expected a JSON-serialized object.");
        }

        XenvWebSocketResponse resp = null;
        if (requestMsg.getMessageID() != null)
        {
            LOG.info("Received websocket message [" + requestMsg.getClass() + "] with ID [" + requestMsg.getMessageID()
                    + "]");
        }
        else
        {
            LOG.warn("Received websocket message without message ID.");
        }

        if (requestMsg instanceof DtxMessage)
        {
            // Handle DTX message
            resp = this.handleDtx((DtxMessage)requestMsg);
        }
        else if (requestMsg instanceof RunActionMessage)
        {
            // Handle action request
            resp = this.handleRPC((RunActionMessage)requestMsg);
        }
        else if (requestMsg instanceof SystemInformation)
        {
            // Handle a SystemInformation object from a register
            resp = this.handleSystemInformation((SystemInformation)requestMsg, argSession.getRemoteAddress().getAddress()
                    .getHostAddress());
        }
        else if (requestMsg instanceof Registers)
        {
            // Handle a list of register data
            resp = this.handleRegisterList((Registers)requestMsg);
        }
        else if (requestMsg instanceof XenvWebSocketFile)
        {
            // Handle a file sent over the web socket
            resp = this.handleFile((XenvWebSocketFile)requestMsg);
        }
        else if (requestMsg instanceof EnvRSS)
        {
            // Update the RSS feed
            resp = this.handleRSSFeed((EnvRSS)requestMsg);
        }
        else if (requestMsg instanceof StoreStateMessage)
        {
            // Receive the store state
            resp = this.handleStoreState((StoreStateMessage)requestMsg);
        }
        else if (requestMsg instanceof UnregisterMessage)
        {
            // Unregister message
            resp = this.handleUnregister((UnregisterMessage)requestMsg);
        }
        else if (requestMsg instanceof AlertsMessage)
        {
            // Alerts request
            resp = this.handleAlertsRequest((AlertsMessage)requestMsg);
        }
        else if (requestMsg instanceof SystemInformationMessage)
        {
            // System information request
            resp = this.handleSysInfoRequest((SystemInformationMessage)requestMsg);
        }
        else if (requestMsg instanceof StartStopMenuItemsMessage)
        {
            resp = this.handleStartStopMenuItemsRequest((StartStopMenuItemsMessage)requestMsg);
        }
        else if (requestMsg instanceof XenvWebSocketResponse)
        {
            // Client has sent us a response to a message we've sent.
            XenvWebSocketMessenger.getInstance().handleResponse((XenvWebSocketResponse)requestMsg);
        }
        // Unknown message type
        else
        {
            resp = new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR, requestMsg.getMessageID(),
                    "Unknown message type: " + requestMsg.getClass().getName());
        }
        return resp;
    }

    /**
     * Send back the alerts requested
     * 
     * @param argAlertsMsg the alerts request message.
     * @return XenvWebSocketResponse
     */
    private XenvWebSocketResponse handleAlertsRequest(AlertsMessage argAlertsMsg)
    {
        Map<String, String> result = new HashMap<String, String>();
        result.put("contentType", "application/json");
        
        
        try
        {
            if (argAlertsMsg.getMethod().equalsIgnoreCase("get"))
            {
                result.put("htmlResult", _alerts.getAlertJson(true));
            }
            else if (argAlertsMsg.getMethod().equalsIgnoreCase("delete"))
            {
                _markerHelper.eraseMarker(argAlertsMsg.getAlertId());
                result.put("htmlResult", "success");
                return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK, argAlertsMsg.getMessageID(),
                        "", result);
            }
            else 
            {
                return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR, argAlertsMsg
                        .getMessageID(), "Method not supported - " + argAlertsMsg.getMethod());
            }
        }
        catch (IOException iEx)
        {
            return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR, argAlertsMsg
                    .getMessageID(), "Could not perform - " + argAlertsMsg.getMethod());
        }

        return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK, argAlertsMsg.getMessageID(),
                "", result);
    }

    /**
     * Handle a DTX message.
     *
     * @param msgObj The message object to process.
     * @return XenvWebSocketResponse
     */
    private XenvWebSocketResponse handleDtx(final DtxMessage msgObj)
    {
        try
        {
            // Add the persistables to the DB
            List<IPersistable> persistables = SerializationUtil.deserializeDtx(msgObj.getPersistable(), "StorePrimary");
            DataFactory.makePersistent(persistables, "STORE_NO_REPLICATION");

            // Route the action.
            _actionFactory.routeAction(msgObj.getActionToRun(), msgObj.getActionParams());

            return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK, msgObj.getMessageID(), "");
        }
        catch (ClassNotFoundException | IOException e)
        {
            LOG.error("Could not deserialize DTX object!", e);
            return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR, msgObj.getMessageID(),
                    "Could not deserialize DTX object!");
        }
    }

    /**
     * Receives a file from the client and writes it to the specified location under the document root directory.  If the operation
     * is successful, attempts to invoke the action specified in the message.
     *
     * @param msgObj the message that was received.
     * @return XenvWebSocketResponse
     */
    private XenvWebSocketResponse handleFile(final XenvWebSocketFile msgObj)
    {
        // reject paths that would leave the document root directory (a leading "/" is the root, as in a web location)
        Path relativePath = Paths.get(".", msgObj._filePath).normalize();
        if (relativePath.isAbsolute() || relativePath.startsWith(".."))
        {
            return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR, msgObj.getMessageID(),
                    "Invalid file path.");
        }

        File fileToWrite = new File(_xenvConfig.getWwwRootDirectory(), msgObj._filePath);
        LOG.info("Receiving file [" + fileToWrite.getAbsolutePath() + "] over the websocket.");

        // write the file to the temporary path
        try (TemporaryFileSet tempFile = new TemporaryFileSet(fileToWrite))
        {
            try (FileOutputStream fos = new FileOutputStream(tempFile.getTempFile());
                    BufferedOutputStream bos = new BufferedOutputStream(fos))
            {
                bos.write(GZipUtils.unzip(Base64.base64ToByteArray(msgObj._encodedFileData)));
            }
            catch (IOException ex)
            {
                LOG.error("Unable to write the file!", ex);
                try
                {
                    if (tempFile.getTempFile().exists())
                    {
                        FileUtils.forceDelete(tempFile.getTempFile());
                    }
                }
                catch (IOException ex1)
                {
                    LOG.error("Unable to delete partially-written file!", ex1);
                }
                return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR, msgObj.getMessageID(),
                        "Unable to write file!");
            }

            // hash the file to make sure it matches the expected value
            SetOfHashes hashes = new SetOfHashes();
            try
            {
                hashes.update(tempFile.getTempFile());
                String hash = hashes.getHash("SHA-512");
                if (hash.equals(msgObj._sha512hash))
                {
                    // rename the file
                    tempFile.moveToFinalName();
                }
                else
                {
                    LOG.error("Hash of received file does not match the expected value.");
                    return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR,
                            msgObj.getMessageID(), "File hash does not match.");
                }
            }
            catch (IOException ex)
            {
                LOG.catching(ex);
                return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR, msgObj.getMessageID(),
                        "Unable to get hash or finalize file.");
            }
        }

        // now that the file has been written, execute the action
        if (!StringUtils.isEmpty(msgObj._handleAction))
        {
            _actionFactory.routeAction(msgObj._handleAction, msgObj._handleActionParams);
        }
        return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK, msgObj.getMessageID(), "");
    }

    /**
     * Handles updating our internal store of the data about the current registrations.
     *
     * @param argRegisterList the register list object the client sent.
     * @return XenvWebSocketResponse
     */
    private XenvWebSocketResponse handleRegisterList(final Registers argRegisterList)
    {
        LOG.info("Received registration database.");
        _rdm.setAllData(argRegisterList.getRegisterInfoMap());
        return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK, argRegisterList.getMessageID(),
                "Register database updated.");
    }

    /**
     * Handle an RPC request.
     *
     * @param msgObj the message naming the action to run.
     * @return XenvWebSocketResponse
     */
    private XenvWebSocketResponse handleRPC(final RunActionMessage msgObj)
    {
        LOG.info("RPC Request - action [" + msgObj.getActionName() + "]");
        try
        {
            _actionFactory.routeAction(msgObj.getActionName(), msgObj.getActionParams());
        }
        catch (Exception ex)
        {
            return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR, msgObj.getMessageID(),
                    ex.getMessage());
        }
        return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK, msgObj.getMessageID(), "");
    }

    /**
     * Marshals an RSS feed object received over the web socket to the correct file.
     *
     * @param msgObj the RSS feed to handle.
     * @return XenvWebSocketResponse
     */
    private XenvWebSocketResponse handleRSSFeed(final EnvRSS msgObj)
    {
        if (msgObj.getTitle() == null)
        {
            return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR, msgObj.getMessageID(),
                    "Category was not found in feed object.  This should only happen after an upgrade.");
        }

        File feedFile = _updateHelper.getRssFeedFile(msgObj.getTitle());
        LOG.debug(() ->"Marshalling feed to " + feedFile.getAbsolutePath());

        try
        {
            JaxbHelper.marshal(msgObj, feedFile, new File(_xenvConfig.getEnvDataDir(), "tmp"));
        }
        catch (JAXBException | IOException e)
        {
            return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR, msgObj.getMessageID(),
                    "Unable to marshal the RSS feed for category [" + msgObj.getTitle() + "]");
        }

        return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK, msgObj.getMessageID(), "");
    }

    /**
     * Handle the request for StartStopMenuItems
     * @param argRequestMsg the start/stop menu items request message.
     * @return XenvWebSocketResponse
     */
    private XenvWebSocketResponse handleStartStopMenuItemsRequest(final StartStopMenuItemsMessage argRequestMsg)
    {
        Map<String, String> result = new HashMap<String, String>();
        result.put("contentType", "application/json");
        List<StartStopMenuResource.StartStopItem> startstopItems = _startStopMenuResource.getStartStopMenuItems();
        try
        {
            result.put("htmlResult", StartStopMenuItemsMessage.toJson(startstopItems));
        }
        catch (IOException iEx)
        {
            result.put("fail", Boolean.TRUE.toString());
            result.put("responseCode", String.valueOf(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
        }
        return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK, argRequestMsg.getMessageID(),
                "", result);
    }
    

    /**
     * Handle a store state message.
     *
     * @param argStoreState the store state to handle.
     * @return XenvWebSocketResponse
     */
    private XenvWebSocketResponse handleStoreState(final StoreStateMessage argStoreState)
    {
        if (_xenvConfig.isTempStoreRegister())
        {
            _systemState.setCurrentStoreStateNoBroadcast(argStoreState.storeState);
        }
        else if (_xenvConfig.isLead())
        {
            _systemState.setCurrentStoreState(argStoreState.storeState);
        }
        return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK, argStoreState.getMessageID(), "");

    }

    /**
     * Handle system information request
     * @param argRequestMsg the system information request message.
     * @return XenvWebSocketResponse
     */
    private XenvWebSocketResponse handleSysInfoRequest(SystemInformationMessage argRequestMsg)
    {
        Map<String, String> result = new HashMap<String, String>();
        result.put("contentType", "application/json");
        
        if (argRequestMsg.getMethod().equalsIgnoreCase("getLocalRegisterData"))
        {
            SystemInformation localSysInfo = _rdm.getDataForRegister(_xenvConfig.getRegisterNumber());
            localSysInfo.setBusinessDate(_businessDateHelper.getBusinessDate(localSysInfo.getRegNum()));
            result.put("htmlResult", localSysInfo.toString());
        }
        else 
        {
            return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.ERROR, argRequestMsg
                    .getMessageID(), "Method not supported - " + argRequestMsg.getMethod());
        }
        return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK, argRequestMsg.getMessageID(),
                "", result);
    }

    /**
     * Handles a SystemInformation object sent from a client.
     *
     * @param argSystemInformation the system information object to handle.
     * @param argIpAddress The IP address the register connected from.
     * @return XenvWebSocketResponse
     */
    private XenvWebSocketResponse handleSystemInformation(final SystemInformation argSystemInformation,
            final String argIpAddress)
    {
        LOG.info("Received SystemInformation from register #" + argSystemInformation.getRegNum() + " at "
                + argIpAddress);
        argSystemInformation.setIp(argIpAddress);
        _rdm.setDataForRegister(argSystemInformation.getRegNum(), argSystemInformation);

        // Broadcast to the other clients
        _registrationSender.doOutOfBandBroadcast();
        return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK,
                argSystemInformation.getMessageID(), "");
    }

    /**
     * Handles unregister message.
     *
     * @param argUnregisterMessage the message to handle.
     * @return XenvWebSocketResponse
     */
    private XenvWebSocketResponse handleUnregister(final UnregisterMessage argUnregisterMessage)
    {
        _rdm.makeRegisterInactive(argUnregisterMessage.getRegisterNumber());
        return new XenvWebSocketResponse(XenvWebSocketResponse.XenvWsResponseCode.OK,
                argUnregisterMessage.getMessageID(), "");
    }
}
