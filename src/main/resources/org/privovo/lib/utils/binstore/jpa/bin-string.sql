create table bin (
  id varchar(36) primary key,
  data bytea not null
);
