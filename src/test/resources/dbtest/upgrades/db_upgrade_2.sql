INSERT INTO `dbtest_script`.item VALUES (2, 'two');
