-- The module's own table: the tax types and amounts of each declaration.
create table if not exists t_tam_declare_entry (
    fentryid bigint not null primary key,
    fid bigint not null,
    ftaxtype varchar(100),
    fbqybtse decimal(23, 10)
);
