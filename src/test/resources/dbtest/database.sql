CREATE DATABASE IF NOT EXISTS `dbtest_script`;
USE `dbtest_script`;
CREATE TABLE version (id INT AUTO_INCREMENT PRIMARY KEY, version VARCHAR(50), version_sequence INT, updated_by VARCHAR(100), last_update_time BIGINT, reason VARCHAR(200));
INSERT INTO version (version, version_sequence, updated_by, last_update_time, reason) VALUES ('1.0', 1, 'script', 0, 'created');
CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(50));
