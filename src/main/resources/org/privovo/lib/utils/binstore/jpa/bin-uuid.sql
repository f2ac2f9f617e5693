create table bin (
  id uuid primary key,
  data bytea not null
);
