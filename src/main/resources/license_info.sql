-- The licence DB's table, which LicenseCheckTask and SessionCounter read and write. It holds no
-- rows: each licence's row is entered when that licence is installed.
CREATE TABLE IF NOT EXISTS license_info (
	app_id VARCHAR(255),
	client_name VARCHAR(255),
	max_sessions_enc VARCHAR(1024),
	session_update_count BIGINT,
	session_count_enc VARCHAR(1024),
	session_count_plain BIGINT
);
