// Stand-in for the POS application, which cannot be had: a small program that answers the engine's IPC calls from
// its own state and lives as long as its anchor file.
package oracle.retail.xstore.pos;

import dtv.data2.access.impl.jdbc.DataSourceStatusService;
import dtv.ipc.server.IpcRequest;
import dtv.ipc.server.IpcSecretHolder;
import dtv.ipc.server.IpcTotpAuthorizationValidator;
import dtv.ipc.server.Server;
import dtv.pos.framework.systemcycle.WorkstationStateType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.ws.rs.ServiceUnavailableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code PosStandIn <port> <anchor file> [<key store> <key alias> <key store password>]}, run in the engine's working
 * folder (log {@code log/pos-standin.log}). Listens on loopback (HTTPS with the key store, else HTTP) for callers
 * signed in with the time-based IPC password of {@code res/ssl/ipc.seed}; once listening it writes its pid into
 * {@code <anchor file>.pid} and the anchor file; when the anchor file is deleted it stops listening, deletes the pid
 * file and exits. Every endpoint answers the whole state:
 * <ul>
 * <li>{@code /appstatus}: each field {@code f} becomes {@code appstatus.f} (status, action, task, id of an action);</li>
 * <li>{@code /bringToFront}: counts in {@code bringToFront};</li>
 * <li>{@code /setWkstnClose}: {@code workstationState} CLOSED (OPEN at start);</li>
 * <li>{@code /environmentErrorStatus}: {@code environmentError} = field {@code error};</li>
 * <li>{@code /trainingModeStatus}: answers {@code isTrainingMode} (false at start);</li>
 * <li>{@code /setDBStatus}: {@link DataSourceStatusService} on this process's data sources;</li>
 * <li>{@code /state}: method {@code set} sets the fields given, e.g. {@code isTrainingMode=true}, or
 * {@code answering=false}, after which the other endpoints answer 503 like a hung application.</li>
 * </ul>
 */
public final class PosStandIn {
  private static final Map<String, String> STATE = new TreeMap<>();
  private static Logger _log;

  public static void main(String[] argArgs) throws Exception {
    new File("log").mkdirs();
    PrintStream out = new PrintStream(new FileOutputStream("log/pos-standin.log", true), true);
    System.setOut(out);
    System.setErr(out);
    _log = LogManager.getLogger(PosStandIn.class);
    STATE.put("workstationState", WorkstationStateType.OPEN.name());
    STATE.put("isTrainingMode", "false");
    STATE.put("environmentError", "false");
    STATE.put("bringToFront", "0");
    STATE.put("answering", "true");

    Server server = new Server();
    server.setRealm("POS");
    server.setPort(Integer.parseInt(argArgs[0]));
    if (argArgs.length > 4) {
      server.setKeyStore(argArgs[2]);
      server.setKeyAlias(argArgs[3]);
      server.setKeyStorePassword(argArgs[4]);
    }
    IpcTotpAuthorizationValidator validator = new IpcTotpAuthorizationValidator();
    validator.setSecretHolder(new IpcSecretHolder());
    server.setAuthorizationValidator(validator);
    Map<String, dtv.ipc.server.IIpcService> services = new TreeMap<>();
    for (String path : new String[] {"appstatus", "bringToFront", "setWkstnClose", "environmentErrorStatus",
        "trainingModeStatus", "setDBStatus", "state"}) {
      services.put(path, PosStandIn::invoke);
    }
    server.setServices(services);
    server.startServer();

    File anchor = new File(argArgs[1]).getAbsoluteFile();
    File pidFile = new File(anchor.getPath() + ".pid");
    String pid = String.valueOf(ProcessHandle.current().pid());
    Files.createDirectories(anchor.getParentFile().toPath());
    Files.writeString(pidFile.toPath(), pid);
    Files.writeString(anchor.toPath(), pid);
    _log.info("POS stand-in {} listening on port {}; anchor file {}", pid, server.getPort(), anchor);
    while (anchor.exists()) {
      Thread.sleep(250);
    }
    _log.info("Anchor file deleted: POS stand-in {} exits", pid);
    server.stopServer();
    Files.deleteIfExists(pidFile.toPath());
    System.exit(0);
  }

  private static synchronized Map<String, String> invoke(IpcRequest argRequest) throws Exception {
    _log.info("{} {}", argRequest, argRequest.getParams());
    Map<String, String> params = new TreeMap<>(argRequest.getParams());
    params.remove(Server.METHOD_FIELD);
    String service = argRequest.getService();
    if (!"state".equals(service) && !Boolean.parseBoolean(STATE.get("answering"))) {
      throw new ServiceUnavailableException("Not answering");
    }
    switch (service) {
      case "appstatus":
        params.forEach((k, v) -> STATE.put("appstatus." + k, v));
        break;
      case "bringToFront":
        STATE.put("bringToFront", String.valueOf(Integer.parseInt(STATE.get("bringToFront")) + 1));
        break;
      case "setWkstnClose":
        STATE.put("workstationState", WorkstationStateType.CLOSED.name());
        break;
      case "environmentErrorStatus":
        STATE.put("environmentError", String.valueOf(Boolean.parseBoolean(params.get("error"))));
        break;
      case "setDBStatus":
        new DataSourceStatusService().invoke(argRequest);
        break;
      case "state":
        if ("set".equals(argRequest.getMethod())) {
          STATE.putAll(params);
        }
        break;
      default:
        break;
    }
    return new TreeMap<>(STATE);
  }

  private PosStandIn() {
  }
}
