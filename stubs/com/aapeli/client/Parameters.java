// Stand-in for the applet framework's parameters, which can't be had: reads the applet's
// parameters and asks the applet context to show the pages they name.
package com.aapeli.client;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

public class Parameters
{
    private Applet applet;
    private String session;

    public Parameters(Applet applet)
    {
        this.applet = applet;
        session = applet.getParameter("session");
        if ("".equals(session))
            session = null;
    }

    public String getSession()
    {
        return session;
    }

    public void removeSession()
    {
        session = null;
    }

    public void showRegisterPage()
    {
        showPage("registerpage");
    }

    public void showCreditPurchasePage(boolean popup)
    {
        showPage("creditpage");
    }

    public void showQuitPage()
    {
        showPage("quitpage");
    }

    private void showPage(String parameter)
    {
        String page = applet.getParameter(parameter);
        if (page == null)
            return;
        try {
            applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(), page));
        } catch (MalformedURLException e) {
        }
    }
}
