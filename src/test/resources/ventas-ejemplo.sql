-- Sample sales for the start (-Dsql=src/test/resources/ventas-ejemplo.sql): paid tickets of yesterday and today,
-- their payments by medium and user, and their lines; one statement a line, run on "main".
INSERT INTO t0_Empresa (NombreComercial) VALUES ('Bar Pepe')
INSERT INTO tm_MediosPago (Codigo, Nombre, Tipo) VALUES ('EF', 'Efectivo', 'C'), ('TA', 'Tarjeta', 'T')
INSERT INTO tm_Usuarios (Codigo, Nombre) VALUES ('U1', 'Ana'), ('U2', 'Luis')
INSERT INTO tm_Impuestos (Codigo, Nombre, Porcentaje) VALUES ('1', 'IVA 21%', 21), ('2', 'IVA 10%', 10)
INSERT INTO tm_Articulos (Codigo, Nombre, IVA) VALUES ('CER', 'Cerveza', '1'), ('CAF', 'Cafe', '2')
INSERT INTO td_CabecerasTicket (Caja, Codigo, FechaCreacion, FechaCobro, BaseImponible, Impuestos, Importe, Estado) VALUES ('01', 1, strftime('%Y%m%d%H%M%S', 'now', 'localtime', '-1 day'), strftime('%Y%m%d%H%M%S', 'now', 'localtime', '-1 day'), 8.26, 1.74, 10, 'A'), ('01', 2, strftime('%Y%m%d%H%M%S', 'now', 'localtime', '-1 day'), strftime('%Y%m%d%H%M%S', 'now', 'localtime', '-1 day'), 5, 0.5, 5.5, 'A'), ('01', 3, strftime('%Y%m%d%H%M%S', 'now', 'localtime'), strftime('%Y%m%d%H%M%S', 'now', 'localtime'), 6.18, 1.07, 7.25, 'A')
INSERT INTO td_CobrosTicket (CodigoCaja, CodigoTicket, UsuarioCreacion, Importe, Estado, MedioPago) VALUES ('01', 1, 'U1', 10, 'A', 'EF'), ('01', 2, 'U2', 5.5, 'A', 'TA'), ('01', 3, 'U1', 4, 'A', 'EF'), ('01', 3, 'U1', 3.25, 'A', 'TA')
INSERT INTO td_LineasTicket (Caja, Codigo, Linea, CodigoArticulo, Unidades, ImporteTotal, Estado) VALUES ('01', 1, 1, 'CER', 4, 10, 'A'), ('01', 2, 1, 'CAF', 5, 5.5, 'A'), ('01', 3, 1, 'CER', 2, 5, 'A'), ('01', 3, 2, 'CAF', 2, 2.25, 'A')
