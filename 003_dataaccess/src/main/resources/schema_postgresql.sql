-- The PostgreSQL schema of the server database that the REST API v4 (/fmerest4) reads and writes,
-- with the seed data its jobs need: the security categories and permissions, the super-user role,
-- the administrator account, the default queue, the shared resources of the data folder and the
-- configuration properties. 017_fmerest4/postgres.sh loads it into a new database.
--
-- The administrator signs in as admin / admin (password hash: FMEUserPasswordEncryption version 2,
-- PBKDF2-HMAC-SHA256 over the Base64 salt in "auid").

-- accounts, roles, LDAP links and tokens

CREATE TABLE fme_ldap_server (
  server_id uuid PRIMARY KEY,
  name text NOT NULL UNIQUE
);

CREATE TABLE fme_useraccount (
  useraccount_id uuid PRIMARY KEY,
  user_name text NOT NULL UNIQUE,
  full_name text,
  password text,
  auid text,
  version integer NOT NULL DEFAULT 2,
  email text,
  is_enabled boolean NOT NULL DEFAULT true,
  sharing_enabled boolean NOT NULL DEFAULT true,
  password_modified timestamp,
  password_change_needed boolean NOT NULL DEFAULT false,
  tenant_id uuid
);

CREATE TABLE fme_ldap_account_link (
  useraccount_id uuid PRIMARY KEY REFERENCES fme_useraccount ON DELETE CASCADE,
  server_id uuid NOT NULL REFERENCES fme_ldap_server ON DELETE CASCADE,
  authentication_id text,
  distinguished_name text,
  name text,
  full_name text,
  email text
);

CREATE TABLE fme_userrole (
  role_id uuid PRIMARY KEY,
  name text NOT NULL UNIQUE,
  internal boolean NOT NULL DEFAULT false,
  tenant_id uuid
);

CREATE TABLE fme_ldap_role_link (
  role_id uuid PRIMARY KEY REFERENCES fme_userrole ON DELETE CASCADE,
  server_id uuid NOT NULL REFERENCES fme_ldap_server ON DELETE CASCADE,
  distinguished_name text,
  name text
);

CREATE TABLE fme_useraccount_role (
  useraccount_id uuid NOT NULL REFERENCES fme_useraccount ON DELETE CASCADE,
  role_id uuid NOT NULL REFERENCES fme_userrole ON DELETE CASCADE,
  PRIMARY KEY (useraccount_id, role_id)
);

-- A token signs its account in; a restricted token carries a role of its own, which replaces the
-- account's roles.
CREATE TABLE fme_usertoken (
  token_id bigserial PRIMARY KEY,
  useraccount_id uuid NOT NULL REFERENCES fme_useraccount ON DELETE CASCADE,
  token text NOT NULL UNIQUE,
  name text,
  is_enabled boolean NOT NULL DEFAULT true,
  expiration timestamp,
  role_id uuid REFERENCES fme_userrole ON DELETE SET NULL
);

-- The roles an identity holds: by account name (a user sign-in) or by token (a restricted token).
CREATE VIEW fme_identity_roles AS
  SELECT u.user_name, CAST(NULL AS text) AS user_token, ur.role_id
    FROM fme_useraccount u JOIN fme_useraccount_role ur ON ur.useraccount_id = u.useraccount_id
  UNION
  SELECT u.user_name, t.token AS user_token, t.role_id
    FROM fme_usertoken t JOIN fme_useraccount u ON u.useraccount_id = t.useraccount_id
    WHERE t.role_id IS NOT NULL;

-- security: categories, permissions, grants, application resources (items)

CREATE TABLE fme_security_category (
  category_id bigserial PRIMARY KEY,
  name text NOT NULL UNIQUE,
  display_name text
);

CREATE TABLE fme_security_permission (
  permission_id bigserial PRIMARY KEY,
  name text NOT NULL UNIQUE,
  display_name text
);

-- the permissions a category can grant as a whole
CREATE TABLE fme_category_permission (
  category_id bigint NOT NULL REFERENCES fme_security_category ON DELETE CASCADE,
  permission_id bigint NOT NULL REFERENCES fme_security_permission ON DELETE CASCADE,
  PRIMARY KEY (category_id, permission_id)
);

-- the permissions an item (application resource) of a category can grant
CREATE TABLE fme_appresource_permission (
  category_id bigint NOT NULL REFERENCES fme_security_category ON DELETE CASCADE,
  permission_id bigint NOT NULL REFERENCES fme_security_permission ON DELETE CASCADE,
  PRIMARY KEY (category_id, permission_id)
);

CREATE TABLE fme_category_role (
  category_id bigint NOT NULL REFERENCES fme_security_category ON DELETE CASCADE,
  role_id uuid NOT NULL REFERENCES fme_userrole ON DELETE CASCADE,
  permission_id bigint NOT NULL REFERENCES fme_security_permission ON DELETE CASCADE,
  PRIMARY KEY (category_id, role_id, permission_id)
);

CREATE TABLE fme_appresource (
  appresource_id bigserial PRIMARY KEY,
  name text NOT NULL,
  display_name text,
  client_id text,
  category_id bigint NOT NULL REFERENCES fme_security_category ON DELETE CASCADE,
  owner uuid,
  UNIQUE (category_id, name)
);

CREATE TABLE fme_appresource_role (
  appresource_id bigint NOT NULL REFERENCES fme_appresource ON DELETE CASCADE,
  role_id uuid NOT NULL REFERENCES fme_userrole ON DELETE CASCADE,
  permission_id bigint NOT NULL REFERENCES fme_security_permission ON DELETE CASCADE,
  PRIMARY KEY (appresource_id, role_id, permission_id)
);

-- configuration

CREATE TABLE fme_config_props (
  name text PRIMARY KEY,
  value text
);

CREATE TABLE fme_broadcast_message (
  message_id uuid PRIMARY KEY,
  type integer NOT NULL,
  is_enabled boolean NOT NULL,
  safe_id text,
  title text,
  severity integer NOT NULL,
  message text,
  last_updated timestamp,
  last_update_user uuid
);

CREATE TABLE fme_engine_assign_rule (
  rule_id uuid PRIMARY KEY,
  name text NOT NULL UNIQUE,
  type integer NOT NULL,
  rule text,
  is_enabled boolean NOT NULL DEFAULT true
);

CREATE TABLE fme_engine_assign_rule_queue (
  rule_id uuid NOT NULL REFERENCES fme_engine_assign_rule ON DELETE CASCADE,
  queue text NOT NULL
);

CREATE TABLE fme_engine_assign_rule_prop (
  name text PRIMARY KEY
);

-- queues (job router tags), engines, job routing

CREATE TABLE fme_tags (
  tag_id bigserial PRIMARY KEY,
  name text NOT NULL UNIQUE,
  description text,
  priority integer NOT NULL DEFAULT 5,
  is_default boolean NOT NULL DEFAULT false,
  type integer NOT NULL DEFAULT 0
);

CREATE TABLE fme_job_route_rule (
  rule_id uuid PRIMARY KEY,
  name text NOT NULL,
  type integer NOT NULL,
  rule text,
  tag_id bigint NOT NULL REFERENCES fme_tags ON DELETE CASCADE,
  is_enabled boolean NOT NULL DEFAULT true,
  order_id bigserial
);

CREATE TABLE fme_engines (
  engine_id bigserial PRIMARY KEY,
  name text NOT NULL UNIQUE,
  hostname text,
  engine_manager text,
  type integer NOT NULL DEFAULT 0,
  build integer NOT NULL DEFAULT 0,
  platform text,
  transaction_port integer NOT NULL DEFAULT 0,
  max_success integer NOT NULL DEFAULT 0,
  max_failure integer NOT NULL DEFAULT 0,
  state integer NOT NULL DEFAULT 0,
  updated_at timestamp
);

CREATE TABLE fme_engine_tags (
  engine_instance text NOT NULL,
  tag_id bigint NOT NULL REFERENCES fme_tags ON DELETE CASCADE,
  PRIMARY KEY (engine_instance, tag_id)
);

CREATE TABLE fme_deployment_node (
  node_id bigserial PRIMARY KEY,
  name text NOT NULL UNIQUE,
  description text,
  host text,
  core_admin_port integer,
  engine_admin_port integer
);

CREATE TABLE fme_azure_ad_tenant (
  tenant_id uuid PRIMARY KEY,
  name text NOT NULL UNIQUE,
  is_primary boolean NOT NULL DEFAULT false,
  client_id uuid,
  client_secret text,
  last_sync timestamp
);

-- repositories and their items (workspaces) with published parameters

CREATE TABLE fme_repositories (
  repository_id bigserial PRIMARY KEY,
  name text NOT NULL UNIQUE
);

CREATE TABLE fme_items (
  item_id bigserial PRIMARY KEY,
  repository_id bigint NOT NULL REFERENCES fme_repositories ON DELETE CASCADE,
  name text NOT NULL,
  UNIQUE (repository_id, name)
);

CREATE TABLE fme_published_params (
  param_id bigserial PRIMARY KEY,
  item_id bigint NOT NULL REFERENCES fme_items ON DELETE CASCADE,
  name text NOT NULL,
  description text,
  default_value text,
  param_type text,
  options_type text,
  options text,
  is_optional boolean NOT NULL DEFAULT true,
  gui_line text
);

-- jobs: queued and running jobs, and finished ones

CREATE TABLE fme_jobs (
  job_id bigint PRIMARY KEY,
  date_queued timestamp,
  datequeuedhash bigint,
  date_started timestamp,
  date_finished timestamp,
  job_status integer NOT NULL,
  description text,
  num_retries integer NOT NULL DEFAULT 0,
  keyword text,
  request text,
  priority integer NOT NULL DEFAULT 100,
  ttl bigint NOT NULL DEFAULT 0,
  ttc bigint NOT NULL DEFAULT 0,
  rtc boolean NOT NULL DEFAULT false,
  tag text,
  notifmsg text,
  result text,
  client_result_port integer,
  client_result_host text,
  engine_instance text,
  engine_host text,
  enginemgr_host text,
  username text,
  result_mode integer NOT NULL DEFAULT 0,
  context_id text,
  repository_name text,
  workspace_name text,
  source_type text,
  source_id text,
  engine_type text,
  elapsedtime bigint,
  cputime bigint,
  peakmemusage bigint,
  num_lines bigint NOT NULL DEFAULT 0,
  num_warnings bigint NOT NULL DEFAULT 0,
  num_errors bigint NOT NULL DEFAULT 0
);

CREATE TABLE fme_job_history (LIKE fme_jobs INCLUDING ALL);

-- automations, streams, schedules

CREATE TABLE fme_automations (
  automation_id uuid PRIMARY KEY,
  name text NOT NULL,
  created timestamp,
  updated timestamp,
  is_enabled boolean NOT NULL DEFAULT true,
  owner_name text
);

CREATE TABLE fme_automation_tags (
  automation_id uuid NOT NULL REFERENCES fme_automations ON DELETE CASCADE,
  tag text NOT NULL
);

CREATE TABLE fme_streams (
  stream_id uuid PRIMARY KEY,
  stream_id_text text NOT NULL,
  tag_id bigint NOT NULL REFERENCES fme_tags,
  name text NOT NULL,
  created timestamp,
  updated timestamp,
  is_enabled boolean NOT NULL DEFAULT true,
  description text,
  request text,
  request_updated text,
  state integer NOT NULL DEFAULT 0
);

CREATE TABLE fme_stream_dependency (
  stream_id uuid NOT NULL REFERENCES fme_streams ON DELETE CASCADE,
  dependency_type text NOT NULL,
  dependency_id text NOT NULL
);

CREATE TABLE fme_schedules (
  schedule_id bigserial PRIMARY KEY,
  category text NOT NULL,
  name text NOT NULL,
  description text,
  request text,
  recurrence text,
  start_time timestamp,
  end_time timestamp,
  cron text,
  time_zone text,
  type integer NOT NULL DEFAULT 0,
  is_enabled boolean NOT NULL DEFAULT true,
  repository text,
  is_begin_now boolean NOT NULL DEFAULT false,
  interval_value integer NOT NULL DEFAULT 0,
  owner uuid,
  last_run bigint NOT NULL DEFAULT 0,
  next_run bigint NOT NULL DEFAULT 0,
  run_count bigint NOT NULL DEFAULT 0,
  failure_count bigint NOT NULL DEFAULT 0,
  schedule_uuid uuid,
  UNIQUE (category, name)
);

-- client licence sessions and the licence figures they are limited by

CREATE TABLE fme_client_session (
  session_id uuid PRIMARY KEY,
  session_type integer NOT NULL,
  name text,
  expiry timestamp NOT NULL,
  expiry_secs integer NOT NULL,
  build_string text,
  build_number integer,
  platform text,
  client_type integer NOT NULL,
  client_num integer NOT NULL DEFAULT 0,
  last_updated timestamp,
  last_updated_user text
);

CREATE TABLE fme_client_session_prop (
  prop_type integer PRIMARY KEY,
  prop_date timestamp,
  stat text,
  uuid text
);

-- shared resources (connections) and their properties

CREATE TABLE fme_sharedresource_type (
  type_id serial PRIMARY KEY,
  name text NOT NULL UNIQUE
);

CREATE TABLE fme_sharedresource (
  sharedresource_id bigserial PRIMARY KEY,
  type_id integer NOT NULL REFERENCES fme_sharedresource_type,
  name text NOT NULL UNIQUE,
  displayname text,
  description text,
  is_migratable boolean NOT NULL DEFAULT true,
  is_updatable boolean NOT NULL DEFAULT true
);

CREATE TABLE fme_sharedresource_props (
  sharedresource_id bigint NOT NULL REFERENCES fme_sharedresource ON DELETE CASCADE,
  section text NOT NULL,
  name text NOT NULL,
  value text,
  description text
);

-- the core server's key for encrypting stored secrets (created on first use)

CREATE TABLE fme_encryption_keys (
  key_name text PRIMARY KEY,
  key_value text NOT NULL
);

-- ------------------------------------------------------------------------------------------------
-- seed data

INSERT INTO fme_security_category (name, display_name) VALUES
  ('Security', 'Security'),
  ('ADMIN_SECURITY', 'Security Administration'),
  ('Jobs', 'Jobs'),
  ('Engines', 'Engines'),
  ('ConfigurationControl', 'Configuration Control'),
  ('BroadcastMessages', 'Broadcast Messages'),
  ('ClientLicensing', 'Client Licensing'),
  ('Metrics', 'Metrics'),
  ('SharedResources', 'Resources'),
  ('Streams', 'Streams'),
  ('Repositories', 'Repositories'),
  ('Automations', 'Automations');

INSERT INTO fme_security_permission (name, display_name)
  SELECT p, p FROM unnest(ARRAY[
    'SEC_ADD_USERACCOUNT', 'SEC_ADD_USERROLE', 'SEC_GET_ACCESSIBLECATEGORIES', 'SEC_GET_ACCESSIBLERESOURCES',
    'SEC_GET_APPRESOURCE', 'SEC_GET_PERMISSIONS', 'SEC_GET_USERACCOUNT', 'SEC_GET_USERACCOUNTS',
    'SEC_GET_USERACCOUNTSUMMARIES', 'SEC_GET_USERROLE', 'SEC_GET_USERROLES', 'SEC_GET_USERROLESUMMARIES',
    'SEC_LDAP_ADD_SERVER', 'SEC_LDAP_GET_SERVER', 'SEC_LDAP_GET_SERVERS', 'SEC_LDAP_REMOVE_SERVER',
    'SEC_LDAP_UPDATE_SERVER', 'SEC_REMOVE_USERACCOUNT', 'SEC_REMOVE_USERROLE', 'SEC_UPDATE_APPRESCATEGORY',
    'SEC_UPDATE_APPRESOURCE', 'SEC_UPDATE_USERACCOUNT', 'SEC_UPDATE_USERACCOUNT_EMAIL',
    'SEC_UPDATE_USERACCOUNT_IS_ENABLED', 'SEC_UPDATE_USERACCOUNT_PASSWORD',
    'SEC_UPDATE_USERACCOUNT_PASSWORD_CHANGE_NEEDED', 'SEC_UPDATE_USERROLE', 'ACCESS',
    'TM_GET_JOBS', 'TM_GET_JOB', 'TM_DELETE_JOBS', 'ABORT_JOB_REQUEST', 'TM_GET_FMEENGINES',
    'CONFIGCTRL_CREATE_ENGINERULE', 'CONFIGCTRL_CREATE_ENGINERULEPROP', 'CONFIGCTRL_CREATE_JOBRULE',
    'CONFIGCTRL_DELETE_ENGINERULE', 'CONFIGCTRL_DELETE_ENGINERULEPROP', 'CONFIGCTRL_DELETE_JOBRULE',
    'CONFIGCTRL_GET_ENGINERULE', 'CONFIGCTRL_GET_ENGINERULEPROPS', 'CONFIGCTRL_GET_ENGINERULES',
    'CONFIGCTRL_GET_JOBRULE', 'CONFIGCTRL_GET_JOBRULES', 'CONFIGCTRL_UPDATE_ENGINERULE',
    'CONFIGCTRL_UPDATE_ENGINERULE_ISENABLED', 'CONFIGCTRL_UPDATE_JOBRULE', 'CONFIGCTRL_UPDATE_JOBRULE_ISENABLED',
    'CONFIGCTRL_UPDATE_JOBRULE_ORDERID', 'JR_ADDTAG', 'JR_GETALLTAGS', 'JR_GETTAG', 'JR_REMOVETAG', 'JR_UPDATETAG',
    'BROADCAST_CREATE_MESSAGE', 'BROADCAST_DELETE_MESSAGE', 'BROADCAST_GET_MESSAGE', 'BROADCAST_GET_MESSAGES',
    'BROADCAST_UPDATE_MESSAGE',
    'CLIENTLICENSING_CHECKIN', 'CLIENTLICENSING_CHECKOUT', 'CLIENTLICENSING_GET_BASECAPABILITY',
    'CLIENTLICENSING_GET_CAPABILITIES', 'CLIENTLICENSING_GET_SESSION', 'CLIENTLICENSING_GET_SESSIONS',
    'CLIENTLICENSING_GET_STATUS', 'CLIENTLICENSING_UPDATE_SESSION',
    'METRICS_GET_JOBAVG', 'METRICS_GET_JOBCOUNTINTERVAL',
    'SR_ADD_SR', 'SR_TEST_SHAREDRESOURCE', 'SR_GET', 'SR_LIST', 'SR_DOWNLOAD', 'SR_UPLOAD', 'SR_MAKE', 'SR_DELETE',
    'SR_COPY', 'SR_MOVE', 'SR_REMOVE_SR', 'SR_UPDATE_SR',
    'STREAM_CREATE', 'STREAM_LIST', 'STREAM_GET', 'STREAM_UPDATE', 'STREAM_REMOVE',
    'JOB_REQUEST', 'REP_GET_REPOSITORY', 'AUTOMATION_GET']) AS p;

-- which permissions each category grants as a whole
INSERT INTO fme_category_permission (category_id, permission_id)
  SELECT c.category_id, p.permission_id FROM fme_security_category c JOIN fme_security_permission p ON
    (c.name = 'Security' AND p.name LIKE 'SEC\_%')
    OR (c.name = 'ADMIN_SECURITY' AND p.name = 'ACCESS')
    OR (c.name = 'Jobs' AND p.name IN ('TM_GET_JOBS', 'TM_GET_JOB', 'TM_DELETE_JOBS', 'ABORT_JOB_REQUEST'))
    OR (c.name = 'Engines' AND p.name = 'TM_GET_FMEENGINES')
    OR (c.name = 'ConfigurationControl' AND (p.name LIKE 'CONFIGCTRL\_%' OR p.name LIKE 'JR\_%'))
    OR (c.name = 'BroadcastMessages' AND p.name LIKE 'BROADCAST\_%')
    OR (c.name = 'ClientLicensing' AND p.name LIKE 'CLIENTLICENSING\_%')
    OR (c.name = 'Metrics' AND p.name LIKE 'METRICS\_%')
    OR (c.name = 'SharedResources' AND p.name IN ('SR_ADD_SR', 'SR_TEST_SHAREDRESOURCE'))
    OR (c.name = 'Streams' AND p.name IN ('STREAM_CREATE', 'STREAM_LIST'));

-- which permissions one item of a category grants
INSERT INTO fme_appresource_permission (category_id, permission_id)
  SELECT c.category_id, p.permission_id FROM fme_security_category c JOIN fme_security_permission p ON
    (c.name = 'SharedResources' AND p.name IN ('SR_GET', 'SR_LIST', 'SR_DOWNLOAD', 'SR_UPLOAD', 'SR_MAKE',
      'SR_DELETE', 'SR_COPY', 'SR_MOVE', 'SR_REMOVE_SR', 'SR_UPDATE_SR'))
    OR (c.name = 'Streams' AND p.name IN ('STREAM_GET', 'STREAM_UPDATE', 'STREAM_REMOVE'))
    OR (c.name = 'Repositories' AND p.name IN ('JOB_REQUEST', 'REP_GET_REPOSITORY'))
    OR (c.name = 'Automations' AND p.name = 'AUTOMATION_GET');

-- the internal super-user account (no sign-in), the super-user role and the administrator
INSERT INTO fme_useraccount (useraccount_id, user_name, full_name, password, auid, version, email, is_enabled,
    sharing_enabled, password_modified, password_change_needed) VALUES
  ('6e5d4f4c-7a1b-4b7e-9c1d-000000000001', 'fmeinternal', 'Internal super user', NULL, NULL, 2, '', false, true,
    NULL, false),
  ('6e5d4f4c-7a1b-4b7e-9c1d-000000000003', 'admin', 'Administrator',
    'C8SA+JxuV35iikOOtQM/06jX1ocPO4oKRXc/X3V2N5c=', 'Zm1lcmVzdDQtYWRtaW4tcw==', 2, '', true, true,
    now(), false);

INSERT INTO fme_userrole (role_id, name, internal) VALUES
  ('6e5d4f4c-7a1b-4b7e-9c1d-000000000002', 'fmesuperuser', false),
  ('6e5d4f4c-7a1b-4b7e-9c1d-000000000001', 'user:fmeinternal', false),
  ('6e5d4f4c-7a1b-4b7e-9c1d-000000000003', 'user:admin', false);

INSERT INTO fme_useraccount_role (useraccount_id, role_id) VALUES
  ('6e5d4f4c-7a1b-4b7e-9c1d-000000000001', '6e5d4f4c-7a1b-4b7e-9c1d-000000000001'),
  ('6e5d4f4c-7a1b-4b7e-9c1d-000000000001', '6e5d4f4c-7a1b-4b7e-9c1d-000000000002'),
  ('6e5d4f4c-7a1b-4b7e-9c1d-000000000003', '6e5d4f4c-7a1b-4b7e-9c1d-000000000003'),
  ('6e5d4f4c-7a1b-4b7e-9c1d-000000000003', '6e5d4f4c-7a1b-4b7e-9c1d-000000000002');

-- the super-user role holds every category permission
INSERT INTO fme_category_role (category_id, role_id, permission_id)
  SELECT category_id, '6e5d4f4c-7a1b-4b7e-9c1d-000000000002', permission_id FROM fme_category_permission;

INSERT INTO fme_tags (name, description, priority, is_default, type) VALUES
  ('Default', 'The queue jobs run in unless a rule routes them elsewhere', 5, true, 0);

INSERT INTO fme_config_props (name, value) VALUES
  ('PASSWORD_EXPIRATION_ENABLED', 'false'),
  ('DAYS_UNTIL_PASSWORD_EXPIRATION', '90'),
  ('PASSWORD_RESTRICTION_ENABLED', 'NO'),
  ('PASSWORD_RULE_MIN_LENGTH', '0'),
  ('PASSWORD_RULE_UPPERCASE', 'NO'),
  ('PASSWORD_RULE_LOWERCASE', 'NO'),
  ('PASSWORD_RULE_SPECIAL_CHARACTER_OR_NUMBER', 'NO'),
  ('PASSWORD_RULE_CAN_CONTAIN_USERNAME', 'YES'),
  ('PROXY_IS_ENABLED', 'false'),
  ('PROXY_HOST', ''),
  ('PROXY_BYPASS_HOSTS', 'localhost|127.0.0.1'),
  ('PROXY_PORT', ''),
  ('PROXY_SCHEME', 'http'),
  ('PROXY_REQUIRES_AUTHENTICATION', 'false'),
  ('PROXY_AUTHENTICATION_USERNAME', ''),
  ('PROXY_AUTHENTICATION_PASSWORD', ''),
  ('PROXY_AUTHENTICATION_METHOD', 'BASIC');

-- The licence figures of an unlicensed server: no author sessions, no capabilities. Each stat is
-- kept in FMEStatUtils' form, Base64 of "<uuid>:<value>".
INSERT INTO fme_client_session_prop (prop_type, prop_date, stat, uuid) VALUES
  (2, now(), 'NWY2YzFhMmUtM2I0ZC00YzVlLThmNmEtN2I4YzlkMGUxZjJhOjA=', '5f6c1a2e-3b4d-4c5e-8f6a-7b8c9d0e1f2a');

INSERT INTO fme_sharedresource_type (name) VALUES ('FILE'), ('AWS_S3'), ('NETWORK');

-- The shared resources of the data folder. A FILE resource's folder is the application setting
-- named after it, else its DIR property; both name folders relative to the project's top folder.
INSERT INTO fme_sharedresource (type_id, name, displayname, description, is_migratable, is_updatable)
  SELECT t.type_id, r.name, r.displayname, r.description, false, false
  FROM fme_sharedresource_type t, (VALUES
    ('FME_SHAREDRESOURCE_DATA', 'Data', 'Shared data files'),
    ('FME_SHAREDRESOURCE_LOG', 'Logs', 'Job and server logs'),
    ('FME_SHAREDRESOURCE_TEMP', 'Temp', 'Temporary files')) AS r(name, displayname, description)
  WHERE t.name = 'FILE';

INSERT INTO fme_sharedresource_props (sharedresource_id, section, name, value, description)
  SELECT s.sharedresource_id, 'KEYWORDS', 'DIR', d.dir, ''
  FROM fme_sharedresource s JOIN (VALUES
    ('FME_SHAREDRESOURCE_DATA', 'data/shared'),
    ('FME_SHAREDRESOURCE_LOG', 'data/logs'),
    ('FME_SHAREDRESOURCE_TEMP', 'data/temp')) AS d(name, dir) ON d.name = s.name;

-- the resources belong to the administrator; the super-user role and the owner hold every item permission
INSERT INTO fme_appresource (name, display_name, client_id, category_id, owner)
  SELECT s.name, s.name, s.name, c.category_id, '6e5d4f4c-7a1b-4b7e-9c1d-000000000003'
  FROM fme_sharedresource s, fme_security_category c WHERE c.name = 'SharedResources';

INSERT INTO fme_appresource_role (appresource_id, role_id, permission_id)
  SELECT a.appresource_id, r.role_id, ap.permission_id
  FROM fme_appresource a
  JOIN fme_appresource_permission ap ON ap.category_id = a.category_id
  CROSS JOIN (VALUES (CAST('6e5d4f4c-7a1b-4b7e-9c1d-000000000002' AS uuid)),
                     (CAST('6e5d4f4c-7a1b-4b7e-9c1d-000000000003' AS uuid))) AS r(role_id);
