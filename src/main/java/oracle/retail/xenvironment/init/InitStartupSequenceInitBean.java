/*
 * Runs each configured startup action in order through ActionFactory at bootstrap, passing empty
 * optional arguments.
 */
package oracle.retail.xenvironment.init;

import java.util.Optional;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitStartupSequenceInitBean implements IXenvInitBean {
    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private ActionFactory _actionFactory;

    @Override
    public void invoke() {
        LOG.info("Running startup sequence...");
        String[] startups = _xenvConfig.getStartupActions();
        // The supplier defers joining the action names until debug logging is enabled.
        LOG.debug(() -> "Startup Actions: " + StringUtils.join(startups));

        for (String item : startups) {
            LOG.info("Executing '{}'...", item);

            // A NotFoundException for one action is logged and the loop moves on; any other
            // exception leaves invoke and skips the remaining actions.
            try {
                _actionFactory.executeAction(item, Optional.empty(), Optional.empty());
            } catch (NotFoundException ex) {
                LOG.error("Exception occurred during running of startup chain", ex);
            }
        }
    }
}
