-- The lead's rows for an extension store (a data loader file: copy it into the lead's dataloader/ folder and run
-- DataLoaderService). Today's approved temporary store request of store 101, served by the engine on 127.0.0.1 (the
-- lead connects to wss://127.0.0.1:9098/ws); the credentials the lead signs in there with (EXTENSION_STORE_XENV); the
-- service credentials (IDCS) the lead hands on to the extension store.
INSERT INTO loc_temp_store_request (organization_id, rtl_loc_id, request_id, status_code, start_date, end_date, assigned_server_host) VALUES (1, 101, 1, 'APPROVED', CURRENT_DATE, DATEADD(DAY, 1, CURRENT_DATE), '127.0.0.1')
INSERT INTO sec_service_credential (organization_id, service_id, effective_date, user_name, password, create_date) VALUES (1, 'EXTENSION_STORE_XENV', DATEADD(DAY, -1, CURRENT_TIMESTAMP), 'extstore', 'extstore', CURRENT_TIMESTAMP)
INSERT INTO sec_service_credential (organization_id, service_id, effective_date, user_name, password, create_date) VALUES (1, 'IDCS', DATEADD(DAY, -1, CURRENT_TIMESTAMP), 'store101-client', 'store101-secret', CURRENT_TIMESTAMP)
