INSERT INTO item VALUES (3, 'three');
