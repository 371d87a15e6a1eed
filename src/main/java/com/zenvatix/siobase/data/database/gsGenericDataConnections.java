package com.zenvatix.siobase.data.database;

import android.content.Context;

import java.util.ArrayList;

// The app's databases, registered at start by CreateDataConnections.
public class gsGenericDataConnections {

	public static ArrayList<gsGenericDataConnection> DataConnections = new ArrayList<gsGenericDataConnection>();

	// Tables of the sales databases ("main" and, for training users, "training").
	// td_CobrosTicket has no FechaCobro: the reports join it with td_CabecerasTicket and use
	// FechaCobro unqualified.
	public static final String[] SCHEMA_VENTAS = {
		"CREATE TABLE td_CabecerasTicket (Caja TEXT, Codigo INTEGER, CodigoFiscal TEXT, FechaCreacion TEXT, FechaCobro TEXT, Cliente TEXT, BaseImponible REAL, Impuestos REAL, Importe REAL, Tipo TEXT, Estado TEXT, ReportZ INTEGER)",
		"CREATE TABLE td_CobrosTicket (CodigoCaja TEXT, CodigoTicket INTEGER, UsuarioCreacion TEXT, Importe REAL, Estado TEXT)",
		"CREATE TABLE td_InformesZ (Codigo_Z INTEGER, DeFecha_Z TEXT, AFecha_Z TEXT, Email_Z TEXT, Estado_Z TEXT)",
		"CREATE TABLE t0_Empresa (NombreComercial TEXT, Imagen BLOB)",
		"CREATE TABLE tm_Articulos (Codigo TEXT, Nombre TEXT, IVA TEXT, IVA2 TEXT, Tipo TEXT, TipoPack TEXT, UnidadCodigo TEXT, UnidadValor REAL, PerteneceA TEXT)",
		"CREATE TABLE t0_PacksValores (Codigo_Pack TEXT, Codigo TEXT, Nombre TEXT, Orden INTEGER)",
		"CREATE TABLE tm_MediosPago (Codigo TEXT, Nombre TEXT, Tipo TEXT, Imagen BLOB)",
		"CREATE TABLE tm_Clientes (Codigo TEXT, Nombre TEXT, Direccion TEXT, Poblacion TEXT, CPostal TEXT, Provincia TEXT, NIF TEXT, NIF2 TEXT, Telefono TEXT, Email TEXT, SendEmail TEXT, PrintTicket TEXT)",
		"CREATE TABLE tm_Usuarios (Codigo TEXT, Nombre TEXT)"
		// tickets: lock by terminal (CAJA) and user, lines, discounts, payments, numbering per
		// register, vouchers; tariffs and taxes of the catalogue; the user's photo and training flag
		, "ALTER TABLE td_CabecerasTicket ADD COLUMN UsuarioCreacion TEXT"
		, "ALTER TABLE td_CabecerasTicket ADD COLUMN Tarifa TEXT"
		, "ALTER TABLE td_CabecerasTicket ADD COLUMN Zona TEXT"
		, "ALTER TABLE td_CabecerasTicket ADD COLUMN Puesto TEXT"
		, "ALTER TABLE td_CabecerasTicket ADD COLUMN Comensales INTEGER"
		, "ALTER TABLE td_CabecerasTicket ADD COLUMN TipoImpuesto INTEGER"
		, "ALTER TABLE td_CabecerasTicket ADD COLUMN BloqueoCaja TEXT"
		, "ALTER TABLE td_CabecerasTicket ADD COLUMN BloqueoUsuario TEXT"
		, "CREATE TABLE td_LineasTicket (Caja TEXT, Codigo INTEGER, Linea INTEGER, CodigoArticulo TEXT, Nombre TEXT, Tipo TEXT, TipoPack TEXT, PerteneceA INTEGER, UnidadCodigo TEXT, UnidadValor REAL, Unidades REAL, ImporteArticulo REAL, ImporteTotal REAL, Estado TEXT)"
		, "CREATE TABLE td_DescuentosTicket (Caja TEXT, Codigo INTEGER, Descuento_Nombre TEXT, Porcentaje REAL)"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN Linea INTEGER"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN MedioPago TEXT"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN TotalRecibido REAL"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN FechaCreacion TEXT"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN Vale TEXT"
		, "CREATE TABLE td_Contadores (Caja TEXT, Tipo TEXT, Valor INTEGER, PRIMARY KEY (Caja, Tipo))"
		, "CREATE TABLE td_Vales (Tipo INTEGER, Caja TEXT, Codigo INTEGER, Importe REAL, FechaCreacion TEXT, Usado TEXT, PRIMARY KEY (Tipo, Caja, Codigo))"
		, "CREATE TABLE tm_Tarifas (Codigo TEXT, Nombre TEXT, IVAIncluido TEXT)"
		, "CREATE TABLE tm_TarifasArticulos (Tarifa TEXT, Articulo TEXT, Precio REAL)"
		, "CREATE TABLE tm_Impuestos (Codigo TEXT, Nombre TEXT, Porcentaje REAL)"
		, "ALTER TABLE tm_Usuarios ADD COLUMN Foto BLOB"
		, "ALTER TABLE tm_Usuarios ADD COLUMN Training TEXT"
		// payments: the fiscal register and paying user, print count; amounts in currency, the
		// register that took it, the card terminal's data
		, "ALTER TABLE td_CabecerasTicket ADD COLUMN CajaFiscal TEXT"
		, "ALTER TABLE td_CabecerasTicket ADD COLUMN UsuarioCobro TEXT"
		, "ALTER TABLE td_CabecerasTicket ADD COLUMN NumImpresiones INTEGER"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN ImporteDivisa REAL"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN Divisa TEXT"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN CajaCobro TEXT"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN CajaParte TEXT"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN CodigoParte INTEGER"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN PAYMENT_ID TEXT"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN PAYMENT_AMOUNT TEXT"
		, "ALTER TABLE td_CobrosTicket ADD COLUMN PAYMENT_PREAUTH TEXT"
		// kitchen: the units of each line already sent; the article's kitchen name and production
		// group, whose kitchen printers are a bit mask (bit 0 CO1 ... bit 5 CO6); zone names; the
		// articles that may be chosen in each group of a pack (t0_PacksValores.Codigo)
		, "ALTER TABLE td_LineasTicket ADD COLUMN UnidadesCocina REAL"
		, "ALTER TABLE tm_Articulos ADD COLUMN NombreCocina TEXT"
		, "ALTER TABLE tm_Articulos ADD COLUMN GrupoProduccion TEXT"
		, "CREATE TABLE tm_GruposProduccion (Codigo TEXT, ImpresorasCocina INTEGER)"
		, "CREATE TABLE tm_Zonas (Codigo TEXT, Nombre TEXT)"
		, "CREATE TABLE t0_PacksArticulos (Codigo_Pack TEXT, Codigo TEXT, Articulo TEXT)"
	};

	// Settings read by gsConfigData ("global").
	public static final String[] SCHEMA_GLOBAL = {
		"CREATE TABLE t0_Config (Seccion TEXT, Clave TEXT, Valor TEXT, PRIMARY KEY (Seccion, Clave))"
	};

	// Registers the nine database files that the backup copies and opens each, so that every
	// file exists with its tables.
	public static void CreateDataConnections(Context context) {
		Context CTX = context.getApplicationContext();
		String[] NINGUNA = {};
		DataConnections.clear();
		DataConnections.add(new gsGenericDataConnection(CTX, "main", "sg_v2.sqlite", SCHEMA_VENTAS));
		DataConnections.add(new gsGenericDataConnection(CTX, "training", "sg_tra.sqlite", SCHEMA_VENTAS));
		DataConnections.add(new gsGenericDataConnection(CTX, "global", "global.sqlite", SCHEMA_GLOBAL));
		DataConnections.add(new gsGenericDataConnection(CTX, "catalog", "catalog.sqlite", NINGUNA));
		DataConnections.add(new gsGenericDataConnection(CTX, "devices", "devices.sqlite", SCHEMA_DEVICES));
		DataConnections.add(new gsGenericDataConnection(CTX, "language", "language.sqlite", NINGUNA));
		DataConnections.add(new gsGenericDataConnection(CTX, "licenses", "licenses.sqlite", SCHEMA_LICENSES));
		DataConnections.add(new gsGenericDataConnection(CTX, "regions", "regions.sqlite", NINGUNA));
		DataConnections.add(new gsGenericDataConnection(CTX, "log", "tr_log.sqlite", NINGUNA));
		for (gsGenericDataConnection DC : DataConnections)
			DC.GetDatabase();
	}

	public static gsGenericDataConnection DataConnectionFindByName(String name) {
		for (gsGenericDataConnection DC : DataConnections) {
			if (DC.DatabaseName.equals(name))
				return DC;
		}
		return null;
	}

	// Configured devices ("devices"): a row per device code (PRT ticket printer, CO1..CO6 kitchen).
	public static final String[] SCHEMA_DEVICES = {
		"CREATE TABLE td_Dispositivos (Codigo TEXT PRIMARY KEY, Conexion TEXT, Puerto TEXT, PuertoRed INTEGER, Lpr INTEGER, ColaLpr TEXT, Velocidad TEXT, ImprimirCabecera INTEGER, ImprimirPie INTEGER, LogoCabecera BLOB, LogoPie BLOB, Cajon INTEGER, Caracteres TEXT)"
	};

	// The activations of this device's licences (cLicenseManager), "licenses".
	public static final String[] SCHEMA_LICENSES = {
		"CREATE TABLE tl_Activaciones (Licencia TEXT, HardwareID TEXT, ActivationKey TEXT, Desde TEXT, Hasta TEXT, Fecha TEXT)"
	};
}
