-- Rows a new POS database starts with (JDBCDataSourceMgr runs this once, after creating the tables; one statement a
-- line, as in a data loader file). Organization 1, store 101 (system.properties): register 1, mobile devices 201-202.
INSERT INTO loc_wkstn (organization_id, rtl_loc_id, wkstn_id, mobile_flag, activity_timestamp) VALUES (1, 101, 1, 0, CURRENT_TIMESTAMP)
INSERT INTO loc_wkstn (organization_id, rtl_loc_id, wkstn_id, mobile_flag, activity_timestamp, last_trans_timestamp) VALUES (1, 101, 201, 1, CURRENT_TIMESTAMP, DATEADD(HOUR, -1, CURRENT_TIMESTAMP))
INSERT INTO loc_wkstn (organization_id, rtl_loc_id, wkstn_id, mobile_flag, activity_timestamp) VALUES (1, 101, 202, 1, DATEADD(DAY, -2, CURRENT_TIMESTAMP))
-- The business date of a register is the newest BUSINESS_DATE row; the state of a mobile its newest WORKSTATION_STATE.
INSERT INTO loc_state_journal (organization_id, rtl_loc_id, wkstn_id, status_typcode, time_stamp, date_value) VALUES (1, 101, 1, 'BUSINESS_DATE', CURRENT_TIMESTAMP, DATEADD(DAY, -1, CURRENT_DATE))
INSERT INTO loc_state_journal (organization_id, rtl_loc_id, wkstn_id, status_typcode, time_stamp, date_value) VALUES (1, 101, 201, 'BUSINESS_DATE', CURRENT_TIMESTAMP, DATEADD(DAY, -1, CURRENT_DATE))
INSERT INTO loc_state_journal (organization_id, rtl_loc_id, wkstn_id, status_typcode, time_stamp, string_value) VALUES (1, 101, 201, 'WORKSTATION_STATE', CURRENT_TIMESTAMP, 'OPEN')
INSERT INTO loc_state_journal (organization_id, rtl_loc_id, wkstn_id, status_typcode, time_stamp, string_value) VALUES (1, 101, 202, 'WORKSTATION_STATE', DATEADD(DAY, -2, CURRENT_TIMESTAMP), 'CLOSED')
-- Purge group EVENT_LOG (DataPurgeService): event log rows older than the "days" parameter.
INSERT INTO ctl_purge_config (purge_group, table_name, date_column) VALUES ('EVENT_LOG', 'ctl_event_log', 'log_timestamp')
INSERT INTO ctl_event_log (organization_id, rtl_loc_id, wkstn_id, log_level, log_timestamp, source, logger_category, log_message) VALUES (1, 101, 1, 'INFO', DATEADD(DAY, -60, CURRENT_TIMESTAMP), 'xstore', 'dtv.pos', 'Store opened')
INSERT INTO ctl_event_log (organization_id, rtl_loc_id, wkstn_id, log_level, log_timestamp, source, logger_category, log_message) VALUES (1, 101, 1, 'INFO', CURRENT_TIMESTAMP, 'xstore', 'dtv.pos', 'Register opened')
INSERT INTO ctl_version_history (organization_id, seq, base_schema_version, customer_schema_version, customer, base_schema_date) VALUES (1, 1, '1.0.0', '1.0.0', 'BASE', CURRENT_TIMESTAMP)
