/*
 * Logs the user out of the web UI on a GET by invalidating the HTTP session and then calling the
 * container logout. No response body is written.
 */
package oracle.retail.xenvironment.webui;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogoutServlet extends HttpServlet
{
   private static final long serialVersionUID = 4503193250983384448L;

   protected void doGet(HttpServletRequest argReq, HttpServletResponse argResp) throws ServletException
   {
      // getSession() creates a session if there is none, so invalidate always has a session to act
      // on.
      HttpSession session = argReq.getSession();

      // invalidate the session
      session.invalidate();

      // logout
      argReq.logout();
   }
}
