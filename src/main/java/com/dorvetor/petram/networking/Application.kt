/*
 * Builds the Retrofit client for ApplicationService, whose responses contain polymorphic Component
 * trees. Gson resolves each component's concrete class from its type field, parses dates with
 * DateDeserializer and maps snake_case keys. OkHttp allows 60 seconds to connect and 60 seconds to
 * read. A network interceptor adds the client id to each request and, when one is available, the
 * bearer token. Each call of this function creates a new Gson, HTTP client and Retrofit instance.
 */
package com.dorvetor.petram.networking

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.components.AnalyticsComponent
import com.dorvetor.petram.models.components.CalendarEventComponent
import com.dorvetor.petram.models.components.CardComponent
import com.dorvetor.petram.models.components.CarouselComponent
import com.dorvetor.petram.models.components.CarouselItemComponent
import com.dorvetor.petram.models.components.ContactComponent
import com.dorvetor.petram.models.components.EmailComponent
import com.dorvetor.petram.models.components.FileComponent
import com.dorvetor.petram.models.components.HTMLComponent
import com.dorvetor.petram.models.components.ImageComponent
import com.dorvetor.petram.models.components.InboxComponent
import com.dorvetor.petram.models.components.LinkComponent
import com.dorvetor.petram.models.components.MapComponent
import com.dorvetor.petram.models.components.MarkdownComponent
import com.dorvetor.petram.models.components.MenuChildrenComponent
import com.dorvetor.petram.models.components.OnboardingComponent
import com.dorvetor.petram.models.components.PhoneComponent
import com.dorvetor.petram.models.components.SectionComponent
import com.dorvetor.petram.models.components.VideoComponent
import com.dorvetor.petram.util.DateDeserializer
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Date
import java.util.concurrent.TimeUnit

fun applicationService(): ApplicationService {
    // Maps each type label to a Component subclass, so {"type": "Card", ...} becomes a
    // CardComponent. The true flag keeps the type field in the parsed object instead of stripping
    // it. A label with no registered subtype makes deserialization throw a JsonParseException, so
    // every component type the server can send must be registered here.
    val componentAdapterFactory = RuntimeTypeAdapterFactory.of(Component::class.java, "type", true)
        .registerSubtype(CarouselComponent::class.java, "Carousel")
        .registerSubtype(CarouselItemComponent::class.java, "CarouselItem")
        .registerSubtype(MarkdownComponent::class.java, "Markdown")
        .registerSubtype(HTMLComponent::class.java, "HTML")
        .registerSubtype(LinkComponent::class.java, "Link")
        .registerSubtype(ImageComponent::class.java, "Image")
        .registerSubtype(PhoneComponent::class.java, "Phone")
        .registerSubtype(VideoComponent::class.java, "Video")
        .registerSubtype(OnboardingComponent::class.java, "Onboarding")
        .registerSubtype(MenuChildrenComponent::class.java, "MenuChildren")
        .registerSubtype(SectionComponent::class.java, "Section")
        .registerSubtype(FileComponent::class.java, "File")
        .registerSubtype(EmailComponent::class.java, "Email")
        .registerSubtype(ContactComponent::class.java, "Contact")
        .registerSubtype(CalendarEventComponent::class.java, "CalendarEvent")
        .registerSubtype(InboxComponent::class.java, "Inbox")
        .registerSubtype(CardComponent::class.java, "Card")
        .registerSubtype(AnalyticsComponent::class.java, "Analytics")
        .registerSubtype(MapComponent::class.java, "Map")

    // Registering the factory sends every field or list element typed as Component through the
    // type lookup. Field names map as in createdAt to created_at.
    val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapterFactory(componentAdapterFactory)
        .registerTypeAdapter(Date::class.java, DateDeserializer())
        .create()

    // These 60-second connect and read timeouts replace OkHttp's 10-second defaults for these
    // calls.
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addNetworkInterceptor(Interceptor { chain: Interceptor.Chain ->
            val newRequest: Request
            // As a network interceptor, this runs for every request that reaches the network,
            // including each redirect hop. It reads the token anew each time, so a token set after
            // this service was built is still sent.
            val token = Petram.token
            if (token != null) {
                newRequest = chain.request().newBuilder()
                    .header("X-Client-Id", Petram.clientID)
                    .header("Authorization", "Bearer ${token.accessToken}")
                    .build()
            } else {
                newRequest = chain.request().newBuilder()
                    .header("X-Client-Id", Petram.clientID)
                    .build()
            }
            chain.proceed(newRequest)
        })
        .build()

    // Petram.host must be a valid base URL ending in a slash, or Retrofit's build throws
    // IllegalArgumentException.
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(Petram.host)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(httpClient)
        .build()

    // Retrofit generates the implementation from the interface's annotations.
    return retrofit.create(ApplicationService::class.java)
}
