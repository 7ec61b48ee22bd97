-- Device table of the ClientAPI stand-in, with the two default devices that the startup checks.
-- H2 runs it on every new connection, so it creates and fills only what is missing.
CREATE TABLE IF NOT EXISTS device (
	device_id INT PRIMARY KEY,
	user_agent VARCHAR(255),
	rc_identifier VARCHAR(255)
);
MERGE INTO device (device_id, user_agent, rc_identifier) KEY (device_id)
	VALUES (1, NULL, 'konyrc'), (2, 'konyua', NULL);
